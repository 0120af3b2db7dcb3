/*
 * Wraps a ShaderImage built from a Drawable so it can be handled as a Hittable; handleInput always
 * returns false, and the hit area comes from UiUtils.getBounds.
 */
package app.hit;

import app.bounds.UiUtils;
import app.ui.effects.ShaderImage;

public class DrawableWidget extends ShaderImage implements Hittable {
    public DrawableWidget(com.badlogic.gdx.scenes.scene2d.utils.Drawable skin) {
        super(skin);
    }
    
    
    @Override
    public boolean handleInput(com.badlogic.gdx.scenes.scene2d.InputEvent e, int b) {
        return false;
    }
    
    @Override
    public com.badlogic.gdx.math.Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }
}
