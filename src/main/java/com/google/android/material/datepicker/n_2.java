package com.google.android.material.datepicker;

/**
 * A date picker item under its shrunk name, as WebViewClickListener's merged click lambda uses it.
 */
public abstract class n_2 {
    public static int z;

    public abstract void i();
}
