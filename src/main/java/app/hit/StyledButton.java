/*
 * Adapts a plain scene2d Button to Hittable through its style, single-drawable and up/down/checked
 * constructors; handleInput always returns false, and getHitArea delegates to UiUtils.getBounds.
 */
package app.hit;

import app.bounds.UiUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class StyledButton extends Button implements Hittable {
    public StyledButton(ButtonStyle style) {
        super(style);
    }
    
    public StyledButton(com.badlogic.gdx.scenes.scene2d.utils.Drawable skin) {
        super(skin);
    }
    
    public StyledButton(com.badlogic.gdx.scenes.scene2d.utils.Drawable up,
                        com.badlogic.gdx.scenes.scene2d.utils.Drawable down,
                        com.badlogic.gdx.scenes.scene2d.utils.Drawable checked) {
        super(up, down, checked);
    }
    
    /**
     * Ignores both the event and the button index, so no input is consumed through this path.
     */
    @Override
    public boolean handleInput(com.badlogic.gdx.scenes.scene2d.InputEvent e, int b) {
        return false;
    }
    
    @Override
    public com.badlogic.gdx.math.Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }
}
