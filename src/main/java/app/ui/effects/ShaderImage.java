/*
 * Can draw an Image through Shaders.grayscale, controlled by the flag set through setUseShader.
 * The shader is set only around this actor's own draw call, so siblings are unaffected.
 */
package app.ui.effects;

import app.shader.Shaders;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ShaderImage extends Image {
    private boolean useShader;

    public ShaderImage() {
    }

    public ShaderImage(Drawable drawable) {
        super(drawable);
    }

    public ShaderImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public void draw(Batch batch, float parentAlpha) {
        if (useShader) {
            // Changing the shader on a batch flushes pending sprites, so earlier actors are drawn
            // with the previous shader.
            batch.setShader(Shaders.grayscale);
            super.draw(batch, parentAlpha);
            // Setting null puts back the batch's default shader, not whatever custom shader was
            // active before this draw.
            batch.setShader(null);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public boolean isUseShader() {
        return useShader;
    }

    public void setUseShader(boolean useShader) {
        this.useShader = useShader;
    }
}
