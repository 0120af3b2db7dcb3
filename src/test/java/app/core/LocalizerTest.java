/*
 * Points Gdx.files at the Robolectric application's assets, then loads the "res_zh_CN" locale into
 * a Localizer and checks two of its keys: the font file it names must exist under font/, and
 * "language" must read "1".
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The texts come from the app's assets (the resource APK the build packs), read through Gdx.files. */
@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {
    @Test
    public void readsTextsFromAssets() {
        // Gdx.files is static and must be set before the Localizer is created, since the test
        // expects the texts to be read through it.
        Gdx.files = new DefaultAndroidFiles(RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication(), false);
        Localizer localizer = new Localizer();
        localizer.setLocale("res_zh_CN");
        String fontFile = localizer.get("sys_font_file");
        // The check is on whatever font the locale names, not on a fixed file name.
        assertTrue(Gdx.files.internal("font/" + fontFile).exists());
        assertEquals("1", localizer.get("language"));
    }
}
