package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SoundManager;

public class MessageDialog extends BaseDialog {
	DialogRouter game;

	Label messageLabel;
	
	Runnable okAction;
	Runnable cancelAction;

	public MessageDialog(DialogRouter game) {
		super(game.getSkin());

		this.game = game;

		buildUi();
	}

	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Table table = new Table();

		messageLabel = new Label("", assets.getLabelStyle());
		table.add(messageLabel).size(460, 150).center();
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
		messageLabel.setColor(GameData.shadowColor);

		setContent(table, 40, 20, 0, 20);
		setPrefSize(600, 400);
		setTitle(GameUtils.getText("text_system_info"));
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * Both actions may be null; the text is replaced on every call.
	 */
	public void showMessage(String text, Stage stage, Runnable okAction, Runnable cancelAction) {
		messageLabel.setText(text);
		this.okAction = okAction;
		this.cancelAction = cancelAction;
		show(stage);
	}

	@Override
	protected void result(Object object) {
		SoundManager sm = ServiceLocator.get().getInstance(SoundManager.class);
		sm.playClick();
		
		// cancelAction runs only if okAction was set; with a null okAction neither action runs.
		// okAction is cleared before it runs, so a later showMessage must pass a new one;
		// cancelAction is left as it was.
		Runnable action = okAction;
		okAction = null;
		if(action!=null) {
			// Compared with == on string literals, so it works only when the button results are
			// the same interned "ok" and "no" constants.
			if(object == "ok") {
				action.run();
			}else if(object == "no") {
				if(cancelAction!=null) {
					cancelAction.run();
				}
			}
		}
		// An action that opened the next prompt on this shared dialog (a shortage after a
		// purchase confirm) keeps it shown instead of the hide that follows a result.
		if(okAction!=null) {
			cancel();
		}
    }
}
