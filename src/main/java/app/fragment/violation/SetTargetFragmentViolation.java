/*
 * Violation for setting a target fragment; the message names the target, the request code and the
 * fragment it was set on.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

public final class SetTargetFragmentViolation extends FragmentMethodViolation {
    public SetTargetFragmentViolation(Fragment fragment, Fragment fragment2, int i) {
        super(1, fragment, "Attempting to set target fragment " + fragment2 + " with request code " + i + " for fragment " + fragment);
    }
}
