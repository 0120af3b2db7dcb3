/*
 * Modal system message with only an OK button, which the player cannot dismiss or close.
 * showMessage sets the text and a callback, and result runs that callback only for the "ok"
 * result. Hiding the dialog also resumes the game controller.
 */
package app.dialog;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameData;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class MessageDialog2 extends BaseDialog {
	
	DialogRouter screen; 
	Label messageLabel;
	Runnable callback;
	
	public MessageDialog2( DialogRouter screen ) {
		super( screen.getSkin() );
		this.screen = screen;
		buildLayout();
	}

	private void buildLayout() {
		GameAssets res = ServiceLocator.get().getInstance( GameAssets.class );
		Table table = new Table();
		table.add( messageLabel = new Label( "", res.getLabelStyle() ) )
			.size( 460, 150 ).center();
		messageLabel.setWrap( true );
		messageLabel.setAlignment( Align.center );
		messageLabel.setColor( GameData.shadowColor );
		setContent( table, 40, 20, 0, 20 );
		setPrefSize( 600, 400 );
		removeButtons( false, true );
		setTitle( GameUtils.getText("text_system_info") );
		setCloseVisible( false );
		setDismissable( false );
	}

	@Override
	public void hide() {
		super.hide();
		ServiceLocator.get().getInstance( GameController.class ).resume();
	}
	
	public void showMessage( String message, Stage stage, Runnable callback ) {
		messageLabel.setText( message );
		this.callback = callback;
		show( stage );
	}

	@Override
	protected void result(Object object) {
		// The callback is cleared after any result, so a later show without one cannot run the old
		// one again.
		if ( this.callback != null && object == "ok" ) {
			this.callback.run();
		}
		this.callback = null;
	}

}
