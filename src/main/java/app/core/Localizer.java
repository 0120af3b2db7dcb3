/*
 * Turns a bundle name into a Locale and loads the matching libGDX I18NBundle from internal files;
 * get and format read the last loaded bundle and throw a NullPointerException if setLocale has not
 * run yet.
 */
package app.core;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The game's texts in the chosen language, read from i18n/res[_language_COUNTRY].properties.
 */
public class Localizer {
    static final String BASE = "res";

    private I18NBundle bundle;

    /**
     * Loads the bundle of the given name: "res" is the base bundle, "res_zh_CN" its Simplified
     * Chinese one; keys a bundle lacks come from the base.
     */
    public void setLocale(String name) {
        Locale locale = Locale.ROOT;
        // For example "res_zh_CN" loses "res_", splits into "zh" and "CN" and gives Locale("zh",
        // "CN"); a name without the prefix, such as "res", keeps Locale.ROOT.
        if (name.startsWith(BASE + "_")) {
            String[] parts = name.substring(BASE.length() + 1).split("_");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        // The base path is always i18n/res; only the locale chooses which variant file is used.
        bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/" + BASE), locale);
    }

    public String get(String key) {
        return bundle.get(key);
    }

    public String format(String key, Object... args) {
        return bundle.format(key, args);
    }
}
