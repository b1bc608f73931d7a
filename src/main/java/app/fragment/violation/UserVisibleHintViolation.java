/*
 * Violation for setting the user-visible hint; the message records the requested boolean and the
 * fragment.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

public final class UserVisibleHintViolation extends FragmentViolation {
    public UserVisibleHintViolation(Fragment fragment, boolean z) {
        super(fragment, "Attempting to set user visible hint to " + z + " for fragment " + fragment);
    }
}
