package app.flags;

import support.ProxyFlags;

public final class ProxyFlagSupplier implements ValueSupplier {

    public static final ProxyFlagSupplier INSTANCE = new ProxyFlagSupplier();

    @Override
    public final Object get() {
        // reading a registry field makes sure the registry class is initialized
        FlagCache flag = FlagRegistry.FIRST_FLAG;
        // Each call reads the provider's current config, so results are never cached here.
        return ProxyFlags.HOLDER.provider.get().value();
    }

}
