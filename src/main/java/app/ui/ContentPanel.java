/*
 * Lets a Spine-driven ShaderActor take part in hit testing: its hit area is its current bounds,
 * and it never consumes key input, since handleInput returns false.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.bounds.UiUtils;
import app.hit.Hittable;

public class ContentPanel extends ShaderActor implements Hittable {
	public ContentPanel(SkeletonRenderer spriteRenderer, Skeleton skeletonRenderer, AnimationState animationListener) {
		super(spriteRenderer, skeletonRenderer, animationListener);
	}

	@Override
	public boolean handleInput(InputEvent event, int keycode) {
		return false;
	}

	@Override
	public Rectangle getHitArea() {
		return UiUtils.getBounds(this);
	}
}
