/*
 * Firebase component factory that collects the container's WebViewScripts set and wraps it in
 * ObjectWrapper. That constructor completes only when the set is empty.
 */
package app.vision;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class SetHolderFactory implements ComponentFactory {
    public static final SetHolderFactory INSTANCE = new SetHolderFactory();

    @Override
    public final Object create(ComponentContainer containerImpl) {
        Set set = containerImpl.setOf(WebViewScripts.class);
        return new ObjectWrapper(set);
    }
}
