/*
 * Resolves a flag's value. A non-null value passed in by the caller wins. Without a flag context
 * the default is returned. On the main thread only the cached value is read. On other threads,
 * every registered flag's cache is refreshed from its supplier, and then this flag's own supplier
 * is called directly.
 */
package app.flags;

import util.Threads;

public final class FlagCache {

	public static final Object globalLock = new Object();
	public final Object instanceLock = new Object();
	public final String name;
	public final Object defaultValue;
    public final Object fallbackValue;
    public final ValueSupplier valueSupplier;

	public volatile Object cachedValue = null;

    public FlagCache(String name, Object defaultValue, Object fallbackValue, ValueSupplier valueSupplier) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.fallbackValue = fallbackValue;
        this.valueSupplier = valueSupplier;
    }

    public final Object getValue(final Object cachedInstanceValue) {
		synchronized (instanceLock) {
			if (cachedInstanceValue != null) {
				return cachedInstanceValue;
			}
		}
		// With no flag context, suppliers are never consulted, even when one exists.
		if (FlagContext.context == null) {
			return defaultValue;
		}
		synchronized (globalLock) {
			// The main thread never calls suppliers, so a flag whose cache is still null yields
			// defaultValue.
			if (Threads.isMainThread()) {
				return cachedValue == null ? defaultValue : cachedValue;
			}
		}
		try {
			for (FlagCache flag : FlagRegistry.ALL_FLAGS) {
				if (Threads.isMainThread()) {
					throw new IllegalStateException("Refreshing flag cache must be done on a worker thread.");
				}
				Object value = null;
				try {
					ValueSupplier supplier = flag.valueSupplier;
					if (supplier != null) {
						// If a supplier throws IllegalStateException, value stays null and
						// overwrites that flag's previously cached value.
						value = supplier.get();
					}
				} catch (IllegalStateException e) {
					// the flag is cached as null when its supplier fails
				}
				synchronized (globalLock) {
					flag.cachedValue = value;
				}
			}
		} catch (SecurityException e) {
			// refreshing stops here; the value is still read below
		}
		if (valueSupplier == null) {
			return defaultValue;
		}
		try {
			// The supplier is called again rather than reading the cache that was just refreshed.
			// A SecurityException or IllegalStateException yields defaultValue.
			return valueSupplier.get();
		} catch (SecurityException e) {
			return defaultValue;
		} catch (IllegalStateException e) {
			return defaultValue;
		}
	}

}
