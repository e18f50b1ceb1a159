package app.flags;

import support.FlagsConfig;

public final class IntFlagSupplier implements ValueSupplier {

    public static final IntFlagSupplier INSTANCE = new IntFlagSupplier();

    @Override
    public final Object get() {
        // reading a registry field makes sure the registry class is initialized
        FlagCache flag = FlagRegistry.FIRST_FLAG;
        // The config value is narrowed to int and boxed.
        return (int) FlagsConfig.HOLDER.flag().value();
    }

}
