/*
 * Adapts a scene2d Image to the Hittable contract, passing each of the three constructors'
 * arguments straight to the matching Image constructor.
 */
package app.hit;

import app.bounds.UiUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageWidget extends Image implements Hittable {
    public ImageWidget() {
        super();
    }
    public ImageWidget(com.badlogic.gdx.scenes.scene2d.utils.Drawable skin) {
        super(skin);
    }
    
    public ImageWidget(com.badlogic.gdx.scenes.scene2d.utils.Drawable skin, com.badlogic.gdx.utils.Scaling scal) {
        super(skin, scal);
    }
    
    /**
     * Always returns false and ignores both the event and the button index, so nothing is consumed
     * through this path.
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
