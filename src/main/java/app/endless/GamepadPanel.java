/*
 * Shows a full-screen gamepad picture. Pressing Back or Escape calls the host's hideGameOver and
 * stops the key event from going further.
 */
package app.endless;

import app.game2.OverlayManager;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.core.ScreenSize;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * 手柄图示面板，按返回键或 ESC 关闭
 */
public class GamepadPanel extends WidgetGroup implements KeyHandler {

    OverlayManager host;
    Image gamepadImage;

    public GamepadPanel(OverlayManager host) {
        this.host = host;
        // The image is set to fill its parent, so it takes the panel's screen size once setSize
        // runs after it is added.
        hideHintBubble();
        setSize(ScreenSize.width, ScreenSize.height);
    }

    private void hideHintBubble() {
        // Each panel loads its own Texture from the internal file instead of using the shared
        // asset manager.
        gamepadImage = new ImageWidget(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("textures/gamepad.png")))), Scaling.fill) {
            @Override
            public boolean handleInput(InputEvent event, int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    host.hideGameOver();
                    event.stop();
                    return true;
                }
                // Other keys go to the image widget's own handling.
                return super.handleInput(event, keyCode);
            }
        };
        gamepadImage.setFillParent(true);
        addActor(gamepadImage);
    }
}
