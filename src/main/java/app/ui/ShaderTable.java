/*
 * A table with a background and one centered icon scaled to fit inside the given padding. It
 * registers itself with UiUtils for hit handling and can draw itself in grayscale when setShaded
 * is on.
 */
package app.ui;

import app.bounds.UiUtils;
import app.shader.Shaders;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ShaderTable extends Table {
    Image image;
    boolean shaded;

    public ShaderTable(Drawable background, Drawable icon, float imagePadding) {
        setBackground(background);
        add(image = new Image(icon, Scaling.fit)).expand().center().pad(imagePadding);
        
        UiUtils.registerHittable(this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The grayscale shader covers the background and every child. The batch then returns to
        // its default shader so that actors drawn later keep their colors.
        if (shaded) {
            batch.setShader(Shaders.grayscale);
            super.draw(batch, parentAlpha);
            batch.setShader(null);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public void setShaded(boolean shaded) {
        this.shaded = shaded;
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable hides the image instead of clearing it, and the old drawable stays in
        // place until the next non-null call.
        if (drawable == null) {
            image.setVisible(false);
        } else {
            image.setVisible(true);
            image.setDrawable(drawable);
        }
    }
}
