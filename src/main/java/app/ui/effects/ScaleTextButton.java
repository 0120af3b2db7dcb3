/*
 * Gives a TextButton the same press-to-shrink effect, shrinking to 90% around the centre while
 * pressed. A disabled button skips the scaling and only forwards the touch to ClickListener.
 */
package app.ui.effects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ScaleTextButton extends TextButton {

    public ScaleTextButton(String text, TextButtonStyle style) {
        super(text, style);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A disabled button is not scaled, but the touch still reaches the listener.
                if (isDisabled()) return super.touchDown(event, x, y, pointer, button);

                setTransform(true);
                setOrigin(getWidth() / 2f, getHeight() / 2f);
                setScale(.9f);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The reset runs without a disabled check. After an unscaled press it only
                // rewrites scale 1 and transform off, so it has no visible effect.
                setScale(1f);
                setTransform(false);

                super.touchUp(event, x, y, pointer, button);
            }
        });
    }
}
