/*
 * Modal loading screen. A 70% black backdrop covers the whole screen, with a centred dialog whose
 * icon spins without end. On top sits an invisible widget the size of the dialog; it takes the
 * back and escape keys and asks the OverlayManager to hide the pause overlay.
 */
package app.endless;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import app.core.ServiceLocator;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.hit.ImageWidget;
import app.hit.KeyHandler;

public class LoadingOverlay extends Group implements KeyHandler {
	
	/**
	 * Receives the back-key request, so it must be non-null by the time a key arrives.
	 */
	private OverlayManager listener;

	public LoadingOverlay(OverlayManager listener) {
		this.listener=listener;
		setSize(ScreenSize.width, ScreenSize.height);
		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin=assets.getSkin();
		
		// Part-transparent, so it dims rather than hides what lies beneath.
		Image overlay = new Image(assets.getBlackTexture());
		overlay.getColor().a = 0.7f;
		overlay.setFillParent(true);
		addActor(overlay);

		// The Stack layers the icon over the background, both filling the same area.
		Stack dialog =new Stack();
			
		Image dialog_bg = new Image(skin.getDrawable("pic_loading_bg"));
		dialog.add(dialog_bg);
		
		Image dialog_icon = new Image(skin.getDrawable("pic_loading"));
		dialog_icon.pack();
		dialog_icon.setOrigin(dialog_icon.getWidth()/2, dialog_icon.getHeight()/2);
		dialog.add(dialog_icon);
		// The icon makes one full counter-clockwise turn per second, rotating around its centre,
		// set again once the stack has laid it out.
		dialog_icon.addAction(forever(Actions.rotateBy(-360, 1)));
		dialog.pack();
		dialog_icon.setOrigin(dialog_icon.getWidth()/2, dialog_icon.getHeight()/2);
		
		// Centred using the size that pack just computed, so pack must come first.
		dialog.setPosition((getWidth()-dialog.getWidth())/2, (getHeight()-dialog.getHeight())/2);
		addActor(dialog);
		
		// Carries the key handling only; its touchable is disabled below, so it takes no touches.
		ImageWidget image = new ImageWidget(){
			@Override public boolean handleInput(InputEvent event, int keycode) {
				if (keycode==Keys.BACK || keycode==Keys.ESCAPE) {
					// Stops the event so no other handler also reacts to the same key press.
					event.stop();
					listener.hidePause();
					return true;
				}
				return super.handleInput(event, keycode);
			}
		};
		image.setSize(dialog.getWidth(), dialog.getHeight());
		image.setPosition((getWidth()-image.getWidth())/2, (getHeight()-image.getHeight())/2);
		image.setTouchable(Touchable.disabled);
		addActor(image);
		
		
	}
}
