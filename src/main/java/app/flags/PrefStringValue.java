/*
 * Caches one string preference from the holder's SharedPreferences, read lazily on first access
 * and updated on each write.
 */
package app.flags;

import android.content.SharedPreferences;

import common.Checks;

public final class PrefStringValue {

    public final PrefsHolder store;
	public final String key;

    public String cachedValue = null;
    public boolean loaded;

    public PrefStringValue(PrefsHolder store, String key) {
		this.store = store;
		Checks.checkNotEmpty(key);
		this.key = key;
	}

    public final String getValue() {
        // The loaded flag, not a null check, marks the first read, so an absent key is cached as
        // null and not looked up again.
        if (!loaded) {
            loaded = true;
            cachedValue = store.getPrefs().getString(key, null);
        }
        return cachedValue;
    }

    public final void setValue(String value) {
        SharedPreferences prefs = store.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        // loaded is left unchanged here. A later first getValue rereads the key, which still
        // returns this value because apply updates the in-memory preferences at once.
        cachedValue = value;
    }

}
