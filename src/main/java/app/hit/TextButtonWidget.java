/*
 * Makes a ScaleTextButton usable as a Hittable, passing the text and TextButtonStyle straight to
 * it; handleInput always returns false, and getHitArea returns UiUtils.getBounds for this button.
 */
package app.hit;

import app.bounds.UiUtils;
import app.ui.effects.ScaleTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TextButtonWidget extends ScaleTextButton implements Hittable {
    public TextButtonWidget(String text, TextButton.TextButtonStyle style) {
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
