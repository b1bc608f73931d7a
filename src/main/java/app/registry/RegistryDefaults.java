package app.registry;

/**
 * The shared default registry settings.
 */
public final class RegistryDefaults {
    public static final RegistryDefaults DEFAULT = new RegistryDefaults();
}
