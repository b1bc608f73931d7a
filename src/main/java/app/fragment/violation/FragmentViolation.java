/*
 * Unchecked exception base for fragment policy violations, carrying a message and the Fragment
 * involved, which is stored after an ArgChecks not-null check.
 */
package app.fragment.violation;

import androidx.fragment.app.Fragment;

import app.runtime.ArgChecks;

public abstract class FragmentViolation extends RuntimeException {
    public final Fragment fragment;

    public FragmentViolation(Fragment fragment, String str) {
        super(str);
        ArgChecks.checkParameterNotNull(fragment, "fragment");
        this.fragment = fragment;
    }
}
