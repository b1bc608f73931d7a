/*
 * Violation for nesting one fragment inside another fragment's view by container ID; the message
 * names both fragments, and ScanUtils.appendIntAndString adds the ID and the closing clause.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

import app.passport.ScanUtils;

public final class NestedChildFragmentViolation extends FragmentViolation {
    public NestedChildFragmentViolation(Fragment fragment, Fragment fragment2, int i) {
        super(fragment, ScanUtils.appendIntAndString(new StringBuilder("Attempting to nest fragment ").append(fragment).append(" within the view of parent fragment ").append(fragment2).append(" via container with ID "), i, " without using parent's childFragmentManager"));
    }
}
