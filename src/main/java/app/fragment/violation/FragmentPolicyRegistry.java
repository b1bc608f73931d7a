package app.fragment.violation;

import collection.ViolationSets;

import java.util.LinkedHashMap;
import java.util.Set;

public final class FragmentPolicyRegistry {
    public static final FragmentPolicyRegistry INSTANCE = new FragmentPolicyRegistry();
    public final Set violationSet;
    public final LinkedHashMap violationMap;

    public FragmentPolicyRegistry() {
        ViolationSets violationSets = ViolationSets.INSTANCE;
        // The set field holds the shared ViolationSets instance itself, while the map starts empty
        // for each registry.
        this.violationSet = violationSets;
        this.violationMap = new LinkedHashMap<>();
    }
}
