package com.google.android.material.datepicker;

/**
 * A date picker item as WebViewClickListener's merged click lambda uses it; i() keeps its shrunk
 * name, as its use does not show what it does.
 */
public abstract class DatePickerItem {
    public abstract void i();
}
