/*
 * Abstract base for violations raised by fragment method calls; forwards the fragment and message
 * to FragmentViolation.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

public abstract class FragmentMethodViolation extends FragmentViolation {
    public FragmentMethodViolation(int i, Fragment fragment, String str) {
        super(fragment, str);
    }
}
