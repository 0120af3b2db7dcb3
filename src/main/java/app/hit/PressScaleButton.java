/*
 * A button that visibly shrinks while pressed and reports its hit area through UiUtils.getBounds.
 * Each constructor attaches the same ClickListener, which scales the button to 90% around its
 * centre on touch down and restores full size on touch up. Both handlers then defer to
 * ClickListener so its press and click tracking still run. handleInput always returns false.
 */
package app.hit;

import app.bounds.UiUtils;
import app.ui.effects.ScaleButton;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PressScaleButton extends ScaleButton implements Hittable {
    public PressScaleButton(com.badlogic.gdx.scenes.scene2d.utils.Drawable skin) {
        super(skin);
        
        addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int point, int button) {
                // The origin is recomputed on every press, so a resize since the last press still
                // scales about the centre; for example, a 200x100 button shrinks to 180x90 around
                // (100, 50).
                setOrigin(getWidth() / 2, getHeight() / 2);
                // A scene2d group ignores its scale while drawing unless transform is enabled.
                setTransform(true);
                setScale(0.9f);
                
                return super.touchDown(event, x, y, point, button);
            }
            
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                setScale(1);
                // Transform is switched off only after the scale is back to 1.
                setTransform(false);
                super.touchUp(event, x, y, point, button);
            }
        });
    }
    
    public PressScaleButton(com.badlogic.gdx.scenes.scene2d.utils.Drawable up, com.badlogic.gdx.scenes.scene2d.utils.Drawable down,
                            com.badlogic.gdx.scenes.scene2d.utils.Drawable checked) {
        super(up, down, checked);
        
        addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int point, int button) {
                setOrigin(getWidth() / 2, getHeight() / 2);
                setTransform(true);
                setScale(0.9f);
                
                return super.touchDown(event, x, y, point, button);
            }
            
            public void touchUp(InputEvent event, float x, float y, int point, int button) {
                setScale(1);
                setTransform(false);
                super.touchUp(event, x, y, point, button);
            }
        });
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
