/*
 * Shows a modal scene2d dialog that draws a full-screen dark layer behind a nine-patch panel, with
 * confirm and cancel buttons and a corner close button, and opens with a fade and an elastic
 * scale. The constructor stores the skin and runs init, which builds the background, the buttons
 * and the close button; subclasses then call setContent, setTitle and setPrefSize. When the dialog
 * is dismissable, show attaches a back/escape key listener to the stage and hide detaches it. When
 * the opening animation ends, hideRunnable calls showPendingDialog. When the dialog leaves its
 * parent, setParent posts the global overlay actor on the EventBus and clears it.
 */
package app.dialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.hit.KeyHandler;
import app.hit.TextButtonWidget;
import app.battle.GameUtils;
import app.ui.effects.ScaleButton;
import app.core.ScreenSize;

public class BaseDialog extends Dialog implements KeyHandler {


	protected TextButton okButton;

	protected TextButton noButton;

	protected Button closeButton;
	
	protected Actor content;
	

	protected NinePatchDrawable background;

	/**
	 * Batch used only for the full-screen dim sprite, taken from GameAssets in init.
	 */
	private SpriteBatch batch;

	private Sprite backgroundSprite;

	protected Label titleLabel;

	/**
	 * Starts false, so the setCloseVisible(true) call in init passes its equality guard and
	 * creates the close button.
	 */
	protected boolean closeVisible;

	/**
	 * Read only when the close button is first created, which happens inside init during
	 * construction, so changing it after that does not restyle the existing button.
	 */
	protected String closeDrawableName = "btn_close";

	/**
	 * Multiplied by the dialog's own alpha in drawBackground.
	 */
	protected float dimAlpha = 0.6f;

	protected float prefWidth = 400f;
	protected float prefHeight = 300f;

	protected boolean dismissable = true;

	/**
	 * Handles BACK and ESCAPE. It lets the key fall through unconsumed while the HUD score label
	 * or pause screen is up. Otherwise it hides the dialog unless isKeepOpen is true, and consumes
	 * the key either way.
	 */
	protected InputListener backKeyListener = new InputListener() {

		@Override
		public boolean keyUp(InputEvent event, int keycode) {
			if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {

				GameController ctlr = ServiceLocator.get().getInstance(GameController.class);

				GameApp screen = ctlr.screen;
				// 游戏里面 score标签打开的时候，不响应返回键/简单分值页面
				if (screen != null && screen.getHud() != null && ctlr.screen.getHud().isScoreLabelVisible()) {
					return super.keyUp(event, keycode);
				}
				// 游戏暂停时，不响应返回键
				if (screen != null && screen.getHud() != null && ctlr.screen.getHud().isPauseShown()) {
					return super.keyUp(event, keycode);
				}

				if (!isKeepOpen()) {
					hide();
				}
				return true;
			}
			return super.keyUp(event, keycode);
		}
	};

 

	/**
	 * Creates a dialog with background.
	 */
	public BaseDialog(Skin skin) {
		super("", skin);
		// Must be assigned before init runs, because init builds its drawables from this skin; the
		// field declaration below has no initializer, so the value stays.
		this.skin = skin;
		init();
	}

	protected Skin skin;
	

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// 加阴影
		batch.end();

		this.batch.begin();
		this.batch.setProjectionMatrix(batch.getProjectionMatrix());
		// The dim layer follows the fade-in; for example, halfway through the fade at alpha 0.5 it
		// draws at 0.5 × 0.6 = 0.3.
		backgroundSprite.setAlpha(getColor().a * dimAlpha);
		backgroundSprite.draw(this.batch);
		this.batch.end();
		// draw background with alpha value, to enable fade-in effect
		batch.begin();
		super.drawBackground(batch, parentAlpha, x, y);

		// draw title
		if (titleLabel != null) {
			// The title label is never added as a child actor, so it is drawn here by hand after
			// the panel and placed in layout.
			titleLabel.draw(batch, batch.getColor().a);
		}
	}

	public TextButton getOkButton() {
		return okButton;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public boolean isKeepOpen() {
		return false;
	}
 
	@Override
	public float getPrefHeight() {
		// Content can only enlarge the dialog: if the computed height is 350 it returns 350, and
		// if it is 250 it returns the configured 300.
		return Math.max(prefHeight, super.getPrefHeight());
	}

	@Override
	public float getPrefWidth() {
		return Math.max(prefWidth, super.getPrefWidth());
	}

	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			showPendingDialog();
		}
	};

	/**
	 * Runs only in debug mode. It hands GameGlobals.rootActor to the HUD tutorial, anchored on
	 * this dialog, and then clears the global so it is used once.
	 */
	protected void showPendingDialog() {
		if (GameConfig.debugMode) {
			GameController ctlr = ServiceLocator.get().getInstance(GameController.class);
			if (ctlr != null) {
				GameApp screen = ctlr.screen;
				if (screen != null) {
					screen.getHud().showTutorial(this, GameGlobals.rootActor, 0.1f);
					GameGlobals.rootActor = null;
				}
			}
		}
	}

	@Override
	public void hide() {
		if (getStage() != null && dismissable) {
			getStage().removeListener(backKeyListener);
		}
		super.hide();
	}

	public void resetButtons() {
		// Table.reset clears the cells and the table settings, so the bottom padding of 20 from
		// init is dropped along with both buttons.
		getButtonTable().reset();
	}

	protected void init() {

		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

		backgroundSprite = new Sprite(assets.getBlackTexture());// create transparent black sprite
		backgroundSprite.setSize(ScreenSize.width, ScreenSize.height);
		batch = assets.batch;

		// The skin drawable is wrapped in a fresh NinePatchDrawable, so setPrefSize changes the
		// min size of this copy only.
		background = new NinePatchDrawable((NinePatchDrawable) skin.newDrawable("dialog_bg"));
		UiUtils.wrapDrawable(background);
		setBackground(background);

		TextButtonStyle style = new TextButtonStyle(skin.newDrawable("btn_lv_up"), null, null,
				assets.getGeneratedFont());
		style.disabled = skin.newDrawable("btn_bg_gray");

		TextButtonStyle noStyle = new TextButtonStyle(skin.newDrawable("btn_bg_green"), null, null,
				assets.getGeneratedFont());
		noStyle.disabled = skin.newDrawable("btn_bg_gray");

		okButton = new TextButtonWidget(GameUtils.getText("text_confirm"), style);
		noButton = new TextButtonWidget(GameUtils.getText("text_no"), noStyle);

		// In the libGDX Dialog, clicking either button passes its object ("ok" or "no") to
		// result() and then hides the dialog unless cancel() is called.
		button(okButton, "ok");
		button(noButton, "no");

		getButtonTable().padBottom(20f);

		UiUtils.setPadding(okButton, 30, 10, 30, 10);
		UiUtils.setPadding(noButton, 30, 10, 30, 10);
		UiUtils.setMinWidth(okButton, 190);
		UiUtils.setMinWidth(noButton, 190);

		setCloseVisible(true);
	}

	public void removeButtons(boolean ok, boolean no) {

		if (ok)
			getButtonTable().removeActor(okButton);

		if (no)
			getButtonTable().removeActor(noButton);
	}

	public void setContent(Actor content, float top, float left, float bottom, float right) {
		this.content = content;
		// Resetting first keeps exactly one content actor in the table; the paddings are passed
		// straight through to the cell.
		getContentTable().reset();
		getContentTable().add(content).expand().fill().pad(top, left, bottom, right);
	}
 
	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();

		if (titleLabel != null) {
			titleLabel.pack();
			// Centres the title horizontally with its top 22 px below the dialog's top edge.
			titleLabel.setPosition((w - titleLabel.getWidth()) * 0.5f, h - titleLabel.getHeight() - 22f);
		}

		if (closeButton != null) {
			// Equals (w - 82, h - 81); for a 400×300 dialog the close button sits at (318, 219).
			closeButton.setPosition(w - 120 + 38, h - 110 + 29);
		}
	}

	public void setTitle(String title) {
		if (titleLabel == null) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			titleLabel = new Label(title, assets.getLabelStyle());
		}

		if (titleLabel != null) {
			titleLabel.setText(title);
			invalidateHierarchy();
		}
	}

	public void setCloseVisible(boolean closeVisible) {
		if (this.closeVisible == closeVisible)
			return;

		this.closeVisible = closeVisible;

		if (closeVisible) {
			// The close button is created once, lazily. Later calls only toggle its visibility. It
			// takes its drawable from the GameAssets skin, not from the dialog's skin.
			if (closeButton == null) {
				GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
				Skin skin = assets.getSkin();

				closeButton = new ScaleButton(skin.getDrawable(closeDrawableName));
				closeButton.addListener(new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {

						ServiceLocator.get().getInstance(SoundManager.class).playClick();

						if (!isKeepOpen()) {
							hide();
						}
					}
				});

				closeButton.pack();
				addActor(closeButton);
			} else {
				closeButton.setVisible(true);
			}
		} else if (closeButton != null) {
			closeButton.setVisible(false);
		}
	}

	public void setPrefSize(float width, float height) {
		this.prefWidth = width;
		this.prefHeight = height;

		// Raising the background's min size also raises super.getPrefWidth/Height, so the max in
		// the getters honours the new size.
		background.setMinWidth(width);
		background.setMinHeight(height);
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// A null parent means the dialog has been removed from the stage, for example when hide's
		// fade-out finishes.
		if (parent == null) {
			ServiceLocator.get().getInstance(EventBus.class).post(1033, GameGlobals.overlayActor);
			GameGlobals.overlayActor = null;
		}
	}

	@Override
	public Dialog show(Stage stage) {
		if (dismissable) {
			stage.addListener(backKeyListener);
		}

		// Starts at alpha 0 and scale 0.2, then over 0.8 s fades in while scaling to 1 with an
		// elastic overshoot, then runs hideRunnable.
		show(stage,
				sequence(Actions.alpha(0), Actions.scaleTo(.2f, .2f),
						parallel(Actions.fadeIn(0.8f, Interpolation.fade),
								 Actions.scaleTo(1f, 1f, 0.8f, Interpolation.elasticOut)),
						Actions.run(hideRunnable)));
		// Centres the dialog on whole pixels; a 400×300 dialog on a 1280×720 stage lands at (440,
		// 210).
		setPosition(Math.round((stage.getWidth() - getWidth()) / 2), Math.round((stage.getHeight() - getHeight()) / 2));
		// Puts the origin at the centre so the scale animation grows from the middle.
		setOrigin(getWidth() / 2, getHeight() / 2);
		return this;
	}
}
