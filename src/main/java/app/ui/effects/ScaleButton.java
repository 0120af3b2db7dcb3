/*
 * Shrinks a Button to 90% around its centre while it is pressed and restores full size on release.
 * Both constructors add the same ClickListener. Transform is switched on only during the press: a
 * scene2d Group ignores scale without transform, and drawing with transform flushes the batch.
 */
package app.ui.effects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ScaleButton extends Button {
    public ScaleButton(Drawable up) {
        super(up);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The origin is recomputed on every press, so the shrink stays centred even if the
                // button has been resized since the last press.
                setOrigin(getWidth() / 2, getHeight() / 2);
                setTransform(true);
                setScale(0.9f);

                // Delegating to ClickListener keeps its press and click tracking intact, and its
                // return value decides whether touchUp is delivered.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release always restores scale 1 and turns transform off. This ends the extra
                // flush that transform causes.
                setScale(1f);
                setTransform(false);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public ScaleButton(Drawable up, Drawable down, Drawable checked) {
        super(up, down, checked);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Same press effect as the single-drawable constructor.
                setOrigin(getWidth() / 2, getHeight() / 2);
                setTransform(true);
                setScale(0.9f);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1f);
                setTransform(false);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }
}
