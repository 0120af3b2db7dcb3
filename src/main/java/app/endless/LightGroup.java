/*
 * Draws a darkening layer through a light shader beneath the group's children; setLight moves the
 * lit spot.
 */
package app.endless;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.core.ScreenSize;
import app.core.ServiceLocator;
import app.shader.Shaders;

public class LightGroup extends Group {
    private Sprite sprite;
    private SpriteBatch batch;
    float[] lightVector = new float[]{0.5f, 0.5f, 0.2f};
    private OverlayManager manager;

    public LightGroup(OverlayManager overlayManager) {
        this.manager = overlayManager;
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        assets.getSkin();
        sprite = new Sprite(assets.getBlackTexture());
        sprite.setSize(ScreenSize.width, ScreenSize.height);
        this.batch = assets.batch;
        this.setSize(ScreenSize.width, ScreenSize.height);
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // The stage batch is ended so the group's own batch can draw the full-screen sprite with
        // the light shader; it is then restored and restarted so the children draw unshaded on
        // top.
        batch.end();
        this.batch.setShader(Shaders.lightShader);

        this.batch.begin();
        Shaders.lightShader.setUniform3fv("u_light", lightVector, 0, 3);
        // The layer draws at 60% of the group's own alpha.
        this.sprite.setAlpha(getColor().a * 0.6f);
        this.sprite.draw(this.batch);
        this.batch.end();
        this.batch.setShader(null);
        batch.begin();
        super.drawChildren(batch, parentAlpha);

    }

    /**
     * Stage coordinates become 0 to 1 fractions with y flipped: on 1280×720, x 640 and y 180 give
     * 0.5 and 0.75.
     */
    public void setLight(float x, float y, float power) {
        lightVector[0] = x / getWidth();
        lightVector[1] = 1f - y / getHeight();
        lightVector[2] = power;
    }

}
