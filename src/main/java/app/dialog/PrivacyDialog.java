/*
 * Builds a dialog that shows a scrollable privacy notice, two image links to the full user
 * agreement and privacy policy, and disagree and agree buttons. All four controls share one click
 * listener, which tells them apart by which actor the listener was attached to. Agreeing hides the
 * dialog, saves the agreement in preferences, calls the platform's restore and posts an event on
 * the bus. Disagreeing asks for confirmation and exits the application only if the user confirms.
 * When the dialog is taken off the stage, it posts the current exit dialog's payload if there is a
 * loading screen.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.hit.PressScaleButton;
import app.hit.TextButtonWidget;
import app.host.ExitScreen;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui.effects.ScaleButton;
import app.ui.effects.ScaleTextButton;

public class PrivacyDialog extends BaseDialog {
	/**
	 * Router that supplies the skin and the confirmation prompt, and gives access to the app and
	 * its platform.
	 */
	DialogRouter game;

	ScaleButton userAgreementLink;
	ScaleButton privacyPolicyLink;
	ScaleTextButton agreeButton;
	ScaleTextButton disagreeButton;

	/**
	 * Shown in a label wrapped to 600 wide inside a 600x300 scroll pane, so long text scrolls
	 * instead of making the dialog taller.
	 */
	String noticeText =
		"隐私政策更新提示\n" +
			"亲爱的用户，感谢您体验本游戏。为了给您提供更优质的游戏体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您： \n" +
			"\n" +
			"1.请您在使用游戏前，仔细阅读并同意完整版《用户协议》和《隐私政策》，特别是其中的加粗条款。以便了解我们收集、使用、共享、存储信息的规则，以及对信息的保护措施。如您选择不同意，将无法使用我们的产品和服务。 \n" +
			"\n" +
			"2.在您体验游戏过程中，您可以根据游戏对应的功能自主选择并授权游戏功能所需的权限（我们可能收集的个人信息以及需要获取的权限详见《隐私政策》“一、我们可能收集的个人信息”，请务必仔细阅读）。若您拒绝授权，将导致您无法使用特定功能，不影响您的其他游戏体验。注意，手机短信、地理位置、通讯录权限包含了个人敏感信息，请谨慎考虑后决定是否授权。 \n" +
			"\n" +
			"3.本游戏内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体第三方SDK及信息收集内容请详见《隐私政策》附件一部分。 \n" +
			"\n" +
			"4.我们尊重您的选择权，您可随时访问、更正、删除您的个人信息并管理您的权限，我们也在《隐私政策》“七、您对个人信息享有的控制权”中为您提供注销账户和更正信息渠道。 ";

	/**
	 * getListenerActor returns the actor the listener was added to, not the child that was hit, so
	 * a click on a button's inner label still matches its field.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			Actor listenerActor = event.getListenerActor();
			if (listenerActor == disagreeButton) {
				// The exit only runs if the confirmation is accepted; otherwise this dialog stays
				// open.
				game.showConfirm("取消《用户协议》和《隐私政策》的授权，您将无法继续进行游戏。", new Runnable() {
					@Override
					public void run () {
						Gdx.app.exit();
					}
				});
			} else if (listenerActor == agreeButton) {
				// Hides the dialog and saves the agreement flag before the restore call and the
				// event post.
				hide();
				GamePrefs.setPrivacyAgreed(true);
				game.getApp().getPlatform().restore();
				ServiceLocator.get().getInstance(EventBus.class) //
					.post(10067, null);

			} else if (listenerActor == userAgreementLink) {
				String url = "http://www.studio.example/yhxy.html";
				// The config flag chooses between the platform's in-app web page and the system
				// browser through Gdx.net.openURI.
				if (GameConfig.useInAppBrowser) {
					game.getApp().getPlatform().openWebPage(url);
				} else {
					Gdx.net.openURI(url);
				}

			} else if (listenerActor == privacyPolicyLink) {
				String url = "http://www.studio.example/yszc.html";
				if (GameConfig.useInAppBrowser) {
					game.getApp().getPlatform().openWebPage(url);
				} else {
					Gdx.net.openURI(url);
				}
			}
		}
	};

	/**
	 * The skin goes to the base class first; the router is stored afterwards but before any click
	 * can reach the listener.
	 */
	public PrivacyDialog (DialogRouter game) {
		super(game.getSkin());

		this.game = game;

		buildLayout();
	}

	private void buildLayout () {
		Table content = new Table();
		{
			Table text = new Table();
			text.setBackground(skin.getDrawable("bg_cover_brown"));
			text.pad(10);
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			{
				Label label = new Label(noticeText, assets.getLabelStyle());
				label.setFontScale(0.8f);
				label.setAlignment(Align.topLeft);
				label.setWrap(true);
				label.setColor(Color.valueOf("fef2d4"));

				Table t = new Table();
				// A wrapped label needs an explicit width to break lines; 600 matches the pane
				// width, so only vertical scrolling occurs.
				t.add(label).width(600);

				ScrollPane pane = new ScrollPane(t);

				text.add(pane).size(600, 300);
			}

			content.add(text).expandX().fillX();
			content.row();
			{
				Table t = new Table();
				t.defaults().space(10);

				// The image regions for both link buttons come from this atlas.
				TextureAtlas atlas = assets.loadAtlas("pack/home.atlas");

				Label label1 = new Label("查看完整版", assets.getLabelStyle());
				t.add(label1);
				label1.setColor(GameData.shadowColor);
				label1.setFontScale(0.8f);
				userAgreementLink = new PressScaleButton(new TextureRegionDrawable(atlas.findRegion("txt_yhxy")));
				t.add(userAgreementLink).padRight(60);

				Label label2 = new Label("查看完整版本", assets.getLabelStyle());
				t.add(label2);
				label2.setColor(GameData.shadowColor);
				label2.setFontScale(0.8f);
				privacyPolicyLink = new PressScaleButton(new TextureRegionDrawable(atlas.findRegion("txt_ysxy")));
				t.add(privacyPolicyLink);

				userAgreementLink.addListener(clickListener);
				privacyPolicyLink.addListener(clickListener);

				content.add(t).expandX().center().padTop(20);
			}
			content.row();
			{
				// The agree button uses the purple background and the disagree button (style 2)
				// uses red; both use gray when disabled.
				TextButtonStyle buttonStyle1 = new TextButtonStyle(skin.newDrawable("btn_bg_purple"), null, null, //
					assets.getGeneratedFont());
				buttonStyle1.disabled = skin.newDrawable("btn_bg_gray");

				TextButtonStyle buttonStyle2 = new TextButtonStyle(skin.newDrawable("btn_bg_red"), null, null, //
					assets.getGeneratedFont());
				buttonStyle2.disabled = skin.newDrawable("btn_bg_gray");

				Table t = new Table();
				// The buttons are assigned inside the add calls, so the fields the listener
				// compares are set before the listeners are attached.
				t.add(disagreeButton = new TextButtonWidget("不同意", buttonStyle2)).size(200, 60).padRight(50);
				t.add(agreeButton = new TextButtonWidget("同意并进入", buttonStyle1)).size(200, 60).padLeft(50);
				disagreeButton.addListener(clickListener);
				agreeButton.addListener(clickListener);

				content.add(t).expandX().center().padTop(30);
			}
		}

		resetButtons();
		// With the close control hidden, disagree and agree are the only visible choices.
		setCloseVisible(false);
		setTitle("用户协议与隐私政策提示");
		setContent(content, 85, 40, 20, 40);
	}

	@Override
	protected void showPendingDialog () {
		// Stores the agree button in the global root-actor slot before the base class shows the
		// dialog.
		GameGlobals.rootActor = agreeButton;
		super.showPendingDialog();
	}

	@Override
	protected void setParent (Group parent) {
		// The base class runs first, so the parent is already updated; a null parent means the
		// dialog was removed.
		super.setParent(parent);

		if (parent == null) {
			// the dialog was removed; notify about the current exit screen, if any
			ExitScreen screen = game.getApp().getLoadingScreen();
			if (screen != null) {
				ServiceLocator.get().getInstance(EventBus.class) //
					.post(1033, screen.getExitDialog().getPayload());
			}
		}
	}

}
