package app.vision;

import app.components.ComponentLookup;
import app.components.InstanceFactory;

import java.util.Set;

/**
 * Shared instance.
 */
public final class SetHolderFactory implements InstanceFactory {
    public static final SetHolderFactory INSTANCE = new SetHolderFactory();

    @Override
    public final Object create(ComponentLookup containerImpl) {
        // Collects every registered WebViewScripts component and wraps the set.
        Set set = containerImpl.getAll(WebViewScripts.class);
        return new ObjectWrapper(set);
    }
}
