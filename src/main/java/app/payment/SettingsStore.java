/*
 * Process-wide wrapper over a private SharedPreferences file. The holder class creates the one
 * instance on first getInstance, and init must run before any get or put, since preferences is
 * null until then.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private Context context;
    private SharedPreferences preferences;

    public static SettingsStore getInstance() {
        return InstanceHolder.instance;
    }

    private SettingsStore() {
    }

    /**
     * defValue must not be null: it is unboxed to boolean for this call.
     */
    public boolean getBoolean(String key, Boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void init(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("vivo_demo", Context.MODE_PRIVATE);
    }

    public void putBoolean2(String key, boolean value) {
        // apply saves in the background; getBoolean sees the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    private static class InstanceHolder {
        private static SettingsStore instance = new SettingsStore();
    }

}
