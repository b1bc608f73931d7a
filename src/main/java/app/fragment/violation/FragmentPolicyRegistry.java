package app.fragment.violation;

import kotlin.collections.EmptySet;

import java.util.LinkedHashMap;
import java.util.Set;

public final class FragmentPolicyRegistry {
    public static final FragmentPolicyRegistry INSTANCE = new FragmentPolicyRegistry();
    public final Set violationSet;
    public final LinkedHashMap violationMap;

    public FragmentPolicyRegistry() {
        EmptySet violationSets = EmptySet.INSTANCE;
        // The set field holds the shared empty set instance itself, while the map starts empty
        // for each registry.
        this.violationSet = violationSets;
        this.violationMap = new LinkedHashMap<>();
    }
}
