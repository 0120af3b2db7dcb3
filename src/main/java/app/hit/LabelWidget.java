/*
 * Adapts a scene2d Label to Hittable: text and style pass straight to Label, handleInput always
 * returns false, and the hit area comes from UiUtils.getBounds.
 */
package app.hit;

import app.bounds.UiUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelWidget extends Label implements Hittable {
    public LabelWidget(CharSequence txt, LabelStyle style) {
        super(txt, style);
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
