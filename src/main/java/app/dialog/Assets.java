/*
 * Looks the skin up through ServiceLocator on every call instead of keeping it, so these methods
 * always use the skin of the single GameAssets instance, and that instance must already have its
 * skin loaded.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.core.ServiceLocator;
import app.game2.GameAssets;

/**
 * Static access to the game's UI skin (GameAssets' skin) for the dialogs.
 */
public class Assets {

    private static Skin skin() {
        return ServiceLocator.get().getInstance(GameAssets.class).getSkin();
    }

    /** The skin's shared drawable; changes to it show everywhere it is used. */
    public static Drawable getDrawable(String name) {
        return skin().getDrawable(name);
    }

    /** A new copy of the skin's drawable, free to be changed. */
    public static Drawable newDrawable(String name) {
        return skin().newDrawable(name);
    }

    public static TextureRegion getRegion(String name) {
        // Gives the skin's shared region, not a copy.
        return skin().getRegion(name);
    }
}
