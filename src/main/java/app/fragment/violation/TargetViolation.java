/*
 * Target-access violation: i = 1 reports getting the target fragment, and any other value reports
 * getting the target request code.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

public final class TargetViolation extends FragmentMethodViolation {
    public TargetViolation(Fragment fragment, int i) {
        super(1, fragment, i != 1 ? "Attempting to get target request code from fragment " + fragment : "Attempting to get target fragment from fragment " + fragment);
    }
}
