/*
 * Adapts a multi-line scene2d TextArea to Hittable, passing text and style straight to TextArea;
 * handleInput always returns false, and the hit area is what UiUtils.getBounds reports.
 */
package app.hit;

import app.bounds.UiUtils;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class TextAreaWidget extends TextArea implements Hittable {
    public TextAreaWidget(String text, TextField.TextFieldStyle style) {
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
