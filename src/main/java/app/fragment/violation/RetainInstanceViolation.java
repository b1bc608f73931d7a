/*
 * Retain-instance violation: i = 1 yields the "set" message, and any other value, for example 0,
 * yields the "get" message.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

public final class RetainInstanceViolation extends FragmentMethodViolation {
    public RetainInstanceViolation(Fragment fragment, int i) {
        super(0, fragment, i != 1 ? "Attempting to get retain instance for fragment " + fragment : "Attempting to set retain instance for fragment " + fragment);
    }
}
