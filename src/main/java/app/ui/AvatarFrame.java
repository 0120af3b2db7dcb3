/*
 * Builds a tappable avatar tile: a table with a skin background holding a fixed-size container
 * around a shader image, with a press effect attached and its own bounds as the hit area.
 * setSelected stores the flag and turns the image's shader off while selected and back on when
 * deselected.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.hit.Hittable;
import app.ui.effects.ShaderImage;

public class AvatarFrame extends Table implements Hittable {
	Container<ShaderImage> avatarContainer;
	boolean selected;

	public AvatarFrame() {
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		setBackground(UiUtils.wrapDrawable(skin.getDrawable("oppp")));
		// The image is fitted into 80 units and centred in its container. The cell below gives the
		// container 90 units plus 15 padding on each side, so the container's background shows as
		// a ring around the avatar.
		avatarContainer = new Container<>(new ShaderImage(skin.getDrawable("avatar_nana"), Scaling.fit)).size(80).center();
		avatarContainer.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_road_avatar_bg")));
		add(avatarContainer).size(90).pad(15);

		GameUtils.attachPressEffect(this);
	}

	@Override
	public boolean handleInput(InputEvent event, int keycode) {
		return false;
	}

	@Override
	public Rectangle getHitArea() {
		return UiUtils.getBounds(this);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		avatarContainer.getActor().setUseShader(!selected);
	}
}
