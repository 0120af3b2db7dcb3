/*
 * Non-dismissable update prompt whose single confirm button acts on the values stored by
 * setUpdateInfo. Type 1 opens the platform's rate-app action and type 3 opens the download URL.
 * setUpdateInfo must run before the button is pressed, since updateType and downloadUrl start as 0
 * and null.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class UpdateDialog2 extends BaseDialog {
	
	DialogRouter screen;
	Label versionLabel;
	
	String downloadUrl;
	int updateType;
	boolean forceUpdate;
	 
	public UpdateDialog2( DialogRouter screen ) {
		super( screen.getSkin() );
		this.screen = screen;
		buildLayout();
	}

	private void buildLayout() {
		GameAssets res = ServiceLocator.get().getInstance( GameAssets.class );
		Table table = new Table();
		
		TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
		btnStyle.up = UiUtils.wrapDrawable( skin.newDrawable("btn_bg_purple") );
		btnStyle.font = res.getGeneratedFont();
		
		table.add( versionLabel = new Label( "", res.getLabelStyle() ) )
			.size(400, 150);
		table.row();
		versionLabel.setColor( GameData.shadowColor );
		versionLabel.setWrap( true );
		versionLabel.setAlignment( Align.center );
		
		TextButtonWidget okBtn = new TextButtonWidget( GameUtils.getText("text_confirm"), btnStyle );
		okBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onConfirmClicked();
			}
		});
		table.add( okBtn )
			.center().padTop( 30 ).size( 260, 50 );
		
		setTitle( GameUtils.getText("tip_new_version_available") );
		setContent( table, 80, 40, 10, 40 );
		resetButtons();
		
		setPrefSize( 600, 350 );
		setDismissable( false );	
		setCloseVisible( false );		
	}

	/**
	 * Hides first unless the update is forced, so a forced prompt stays on screen after the link
	 * opens. Types other than 1 and 3 only hide the dialog.
	 */
	private void onConfirmClicked() {
		if ( !forceUpdate ) {
			hide();
		}
		switch ( updateType ) {
		case 1:
			screen.getApp().getPlatform().rateApp();
			break;
		case 3:
			Gdx.net.openURI( downloadUrl );
			break;
		}
	}

	/**
	 * Picks the forced or normal message key and fills in the version; the other values are stored
	 * for the click handler.
	 */
	public void setUpdateInfo( boolean force, int type, String url, String version ){
		downloadUrl = url;
		updateType = type;
		forceUpdate = force;
		versionLabel.setText( GameUtils.formatText( force ? "tip_new_version_force" : "tip_new_version", version ) );
	}
}
