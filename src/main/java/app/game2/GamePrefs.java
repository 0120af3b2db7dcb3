/*
 * Static wrappers over one libGDX Preferences store for settings and account data: account and
 * device ids, language, music and sound switches and volumes, the privacy consent flag, a stored
 * tc value, an old data string and a comma-joined list of package names. Each call fetches the
 * store by the same name. Every setter flushes at once, so values are written as soon as they
 * change. Getters return fixed defaults, or null, when a key is absent.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.bounds.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class GamePrefs {
    public static void addBlockedApps(String packages) {
        // Merges the comma-separated input with the stored list in a HashSet, so duplicates
        // collapse and the stored order is not kept.
        String[] arr = packages.split(",");
        List<String> org = getBlockedApps();
        HashSet<String> set = new HashSet<String>();
        if (org != null) {
            set.addAll(org);
        }
        for (int i = 0; i < arr.length; i++) {
            String pkg = arr[i];
            if (!set.contains(pkg)) {
                set.add(pkg);
            }
        }
        saveBlockedApps(set);
    }

    public static void clearPreferences() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Removes every key in the store, including the uid and device id, not only the blocked
        // list.
        prefs.clear();
        prefs.flush();
    }

    public static void clearBlockedApp() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.remove("obapps");
        prefs.flush();
    }

    public static void clearTc() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.remove("tc");
        prefs.flush();
    }

    public static String getOldData() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Returns null when nothing has been stored.
        return prefs.getString("old_data", null);
    }

    public static String getUid() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getString("uid", null);
    }

    /**
     * True once an account id (uid) is stored.
     */
    public static boolean hasAccount() {
        return !StringUtils.isBlank(getUid());
    }

    /**
     * The device id created on the first run; null until one is stored.
     */
    public static String getDeviceId() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getString("uuid", null);
    }

    public static void setDeviceId(String s) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putString("uuid", s);
        prefs.flush();
    }

    public static int getLanguage() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Defaults to 0 when no language has been chosen.
        return prefs.getInteger("language", 0);
    }

    public static float getMusicVolume() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Volume defaults to full, 1.0, as does the sound volume.
        return prefs.getFloat("music_volume2", 1.0f);
    }

    public static List<String> getBlockedApps() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        String oa = prefs.getString("obapps", null);
        // A missing or blank value gives null rather than an empty list, so callers must check for
        // null as addBlockedApps does.
        if (StringUtils.isBlank(oa)) {
            return null;
        }

        // String.split drops trailing empty strings, so a trailing comma adds no blank item.
        String[] temp = oa.split(",");
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < temp.length; i++) {
            items.add(temp[i]);
        }
        return items;
    }

    public static float getSoundVolume() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getFloat("sound_volume2", 1);
    }

    public static int getTc() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Returns -1 when no tc value is stored.
        return prefs.getInteger("tc", -1);
    }

    public static boolean isPrivacyAgreed() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getBoolean("agreePrivacy", false);
    }

    public static boolean isMusicOn() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getBoolean("music_on", true);
    }

    public static boolean isSoundEffectOn() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        return prefs.getBoolean("sound_effect_on", true);
    }

    public static void setPrivacyAgreed(boolean b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // putBoolean returns the store, so the flush can be chained.
        prefs.putBoolean("agreePrivacy", b).flush();
    }

    public static void setOldData(String s) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putString("old_data", s);
        prefs.flush();
    }

    public static void setUid(String s) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putString("uid", s);
        prefs.flush();
    }

    public static void setLanguage(int i) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putInteger("language", i);
        prefs.flush();
    }

    public static void setMusicOn(boolean b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putBoolean("music_on", b);
        prefs.flush();
    }

    public static void setMusicVolume(float b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putFloat("music_volume2", b);
        prefs.flush();
    }

    public static void setSoundEffectOn(boolean b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putBoolean("sound_effect_on", b);
        prefs.flush();
    }

    public static void setSoundVolume(float b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putFloat("sound_volume2", b);
        prefs.flush();
    }

    public static void setTc(int b) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putInteger("tc", b);
        prefs.flush();
    }

    public static void saveBlockedApps(Collection<String> list) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        int i = 0;
        // Joins the entries with commas, the inverse of getBlockedApps; an empty collection stores
        // an empty string, which reads back as null.
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(s);
            i++;
        }

        prefs.putString("obapps", sb.toString()).flush();

    }
}
