/*
 * Adapts a single-line scene2d TextField to Hittable: text and style go to TextField, handleInput
 * always returns false, and getHitArea delegates to UiUtils.getBounds.
 */
package app.hit;

import app.bounds.UiUtils;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class TextFieldWidget extends TextField implements Hittable {
    public TextFieldWidget(String text, TextFieldStyle style) {
        super(text, style);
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
