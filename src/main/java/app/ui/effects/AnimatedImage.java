/*
 * Plays an AnimatedDrawable inside an Image by advancing it by each act delta while the actor is
 * on a stage. The drawable is also kept in a typed field, so getDrawable returns it without a
 * cast.
 */
package app.ui.effects;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class AnimatedImage extends Image {
    private AnimatedDrawable drawable;

    public AnimatedImage(AnimatedDrawable drawable) {
        super(drawable);
        this.drawable = drawable;
    }

    public AnimatedImage(AnimatedDrawable drawable, Scaling scaling) {
        super(drawable, scaling);
        this.drawable = drawable;
    }

    public void act(float delta) {
        // The null check covers an image that has had its drawable set to null.
        if (drawable != null) drawable.advance(delta);
        super.act(delta);
    }

    @Override
    public AnimatedDrawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // Callers must pass an AnimatedDrawable or null, because any other Drawable fails this
        // cast.
        this.drawable = (AnimatedDrawable) drawable;
    }
}
