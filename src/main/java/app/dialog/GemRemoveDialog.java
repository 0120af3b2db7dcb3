/*
 * Shows the cost of removing one attribute from a gem and carries out the removal. buildLayout
 * builds the tables once, in the constructor. setSelection must run before use: it stores the gem
 * and attribute that the clear action hands to the Synthesizer, and it fills the cost rows from
 * the SaveProfile. One ClickListener serves the clear button and both add buttons. The clear path
 * checks the four costs, asks for confirmation, checks again, and lets the Synthesizer accept the
 * removal. Only then does it deduct the costs, hide the dialog and ask the host's gearDialog to
 * show the gem again.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.battle.Synthesizer;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.GemForge;
import app.hit.TextButtonWidget;
import app.ui.effects.ScaleButton;

public class GemRemoveDialog extends BaseDialog {
	/**
	 * Supplies the skin, the confirmation and shortage dialogs, the HUD and the gearDialog; the
	 * click handler reaches everything outside this dialog through it.
	 */
	DialogRouter host;
	Label gemInfoLabel;
	ScaleButton addDiamondButton;
	Label diamondCountLabel;
	ScaleButton addGoldenButton;
	Label goldenCountLabel;
	Label parkCountLabel;
	Label silverCountLabel;
	TextButtonWidget clearButton;
	/**
	 * Written only by setSelection and read when the confirmed removal runs, so both stay null
	 * until setSelection has been called.
	 */
	GemForge.Gem selectedGem;
	GemForge.GemAttr selectedAttr;
	
	public GemRemoveDialog(DialogRouter host) {
		super(host.getSkin());
		this.host=host;
		buildLayout();
	}
	
	/**
	 * Builds a content table with four rows: the gem description, the fixed info text, a one-pixel
	 * separator, and a cost row. The cost row has the red header on the left and, on the right, a
	 * three-column grid of icon, count label and add button. That table is then stacked above the
	 * clear button.
	 */
	private void buildLayout() {
		final GameAssets assets=ServiceLocator.get().getInstance(GameAssets.class);
		
		Table contentTable=new Table();
		contentTable.defaults().space(4.0f);
		
		contentTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("bg1")));
		contentTable.pad(10.0f);
		
		gemInfoLabel=new Label("",assets.getLabelStyle());
		contentTable.add(gemInfoLabel).center().colspan(2).padBottom(10.0f).padTop(10.0f);
		gemInfoLabel.setColor(Color.YELLOW);
		contentTable.row();
		
		Label descLabel=new Label(GameUtils.getText("tip_remove_gem_info"),assets.getLabelStyle());
		contentTable.add(descLabel).colspan(2).left().padLeft(15.0f);
		descLabel.setFontScale(0.7f);
		contentTable.row();
		
		contentTable.add(new Image(Assets.newDrawable("line_white"))).expandX().fillX().height(1.0f).
			pad(5.0f,10.0f,5.0f,10.0f).colspan(2);
		contentTable.row();
		
		Table twinContentTable=new Table();
		Color itemCountColor=Color.valueOf("4ba4c2");
		twinContentTable.defaults().space(15.0f);
		twinContentTable.add(new Image(Assets.getDrawable("diamond"),Scaling.fit)).size(25.0f);
		// The "x 50" style texts are only initial; setSelection replaces every count label with a
		// (required/owned) string.
		twinContentTable.add(diamondCountLabel=new Label("x 50",assets.getLabelStyle())).left();
		diamondCountLabel.setFontScale(0.7f);
		diamondCountLabel.setColor(itemCountColor);
		twinContentTable.add(addDiamondButton=new ScaleButton(Assets.getDrawable("ic_btn_add"))).size(25.0f);
		twinContentTable.row();
		twinContentTable.add(new Image(Assets.getDrawable("fragment_golden"),Scaling.fit)).size(25.0f);
		twinContentTable.add(goldenCountLabel=new Label("x 50",assets.getLabelStyle())).left();
		goldenCountLabel.setFontScale(0.7f);
		goldenCountLabel.setColor(itemCountColor);
		twinContentTable.add(addGoldenButton=new ScaleButton(Assets.getDrawable("ic_btn_add"))).size(25.0f);
		twinContentTable.row();
		twinContentTable.add(new Image(Assets.getDrawable("fragment_park"),Scaling.fit)).size(25.0f);
		twinContentTable.add(parkCountLabel=new Label("x 40",assets.getLabelStyle())).left();
		parkCountLabel.setFontScale(0.7f);
		parkCountLabel.setColor(itemCountColor);
		twinContentTable.add().size(25.0f); // add a space to fill the width
		twinContentTable.row();
		twinContentTable.add(new Image(Assets.getDrawable("fragment_silver"),Scaling.fit)).size(25.0f);
		twinContentTable.add(silverCountLabel=new Label("x 40",assets.getLabelStyle())).left();
		silverCountLabel.setFontScale(0.7f);
		silverCountLabel.setColor(itemCountColor);
		twinContentTable.add().size(25.0f); // add a space to fill the width
		twinContentTable.row();
		
		// clickHandler is already assigned at this point because field initializers run before the
		// constructor body that calls buildLayout.
		addDiamondButton.addListener(clickHandler);
		addGoldenButton.addListener(clickHandler);
		
		Label header2=new Label(GameUtils.getText("tip_remove_gem_attr_cost"),assets.getLabelStyle());
		contentTable.add(header2).top().left().pad(4.0f,25.0f,0.0f,10.0f);
		header2.setColor(new Color(246/255.0f,71/255.0f,84/255.0f,1.0f));
		header2.setFontScale(0.8f);
		contentTable.add(twinContentTable).expand().left().padLeft(20.0f);
		
		Table primaryButtonTable=new Table();
		primaryButtonTable.pad(10.0f);
		primaryButtonTable.add(contentTable).expand().fill();
		primaryButtonTable.row();
		
		TextButton.TextButtonStyle spStyle=new TextButton.TextButtonStyle();
		spStyle.up=UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
		spStyle.font=assets.getGeneratedFont();
		clearButton=new TextButtonWidget(GameUtils.getText("tip_remove_gem_attr"),spStyle);
		primaryButtonTable.add(clearButton).size(240.0f,60.0f).padTop(15.0f);
		clearButton.addListener(clickHandler);
		
		setContent(primaryButtonTable,80.0f,30.0f,0.0f,30.0f);
		setPrefSize(600.0f,400.0f);
		setTitle(GameUtils.getText("tip_clear_gem_attr"));
		
		resetButtons();
	}
	
	/**
	 * Requires 100 diamonds, 50 golden fragments, 40 of item 5002 and 30 of item 5003, the same
	 * thresholds the clear button checks. Each add button is visible only while its currency is
	 * below the requirement at the time of this call.
	 */
	public void setSelection(GemForge.Gem gem,GemForge.GemAttr selectedAttr) {
		this.selectedGem=gem;
		this.selectedAttr=selectedAttr;
		
		SaveProfile sd=ServiceLocator.get().getInstance(SaveProfile.class);
		Synthesizer synth=ServiceLocator.get().getInstance(Synthesizer.class);
		gemInfoLabel.setText(synth.describe(selectedAttr));
		addDiamondButton.setVisible(sd.userData.getDiamonds()<100);
		addGoldenButton.setVisible(sd.userData.getFragmentCounter()<50);
		// The required amount comes first, so with 37 diamonds the label reads "(100/37)".
		diamondCountLabel.setText(String.format("(%d/%d)",100,sd.userData.getDiamonds()));
		goldenCountLabel.setText(String.format("(%d/%d)",50,sd.userData.getFragmentCounter()));
		// The park row counts item 5002 and the silver row item 5003; neither row has an add
		// button.
		parkCountLabel.setText(String.format("(%d/%d)",40,sd.userData.getItemCount(5002)));
		silverCountLabel.setText(String.format("(%d/%d)",30,sd.userData.getItemCount(5003)));
	}
	
	/**
	 * getListenerActor returns the button this shared listener was attached to, and that choice
	 * picks the branch.
	 */
	ClickListener clickHandler=new ClickListener() {
		@Override
		public void clicked(InputEvent event,float x,float y) {
			Actor target=event.getListenerActor();
			final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
			if(target==clearButton) {
				ServiceLocator.get().getInstance(SoundManager.class).playMusic();
				// All four requirements must hold before the confirmation is offered; if any one
				// fails, a red notice goes to the HUD instead.
				if(profile.userData.getDiamonds()>=100 && 
					profile.userData.getFragmentCounter()>=50 &&
					profile.userData.getItemCount(5002)>=40 &&
					profile.userData.getItemCount(5003)>=30) {
					host.showConfirm(GameUtils.getText("tip_remove_gem_info"),new Runnable() {
						@Override
						public void run() {
							// The check is repeated because the profile can change between showing
							// the confirmation and the player accepting it.
							if(profile.userData.getDiamonds()>=100 && 
								profile.userData.getFragmentCounter()>=50 &&
								profile.userData.getItemCount(5002)>=40 &&
								profile.userData.getItemCount(5003)>=30) {
								Synthesizer synth=ServiceLocator.get().getInstance(Synthesizer.class);
								// The costs are paid, the dialog closes and the gift dialog
								// refreshes only when the synthesizer accepts the removal.
								if(synth.tryConsume(selectedGem,selectedAttr)) {
									profile.userData.spendDiamondOn(100,18);
									profile.userData.spendFragment(50);
									profile.userData.spendItem(5002,40);
									profile.userData.spendItem(5003,30);
									hide();
									// forward back to gift dialog
									if(host.gearDialog!=null) {
										host.gearDialog.showGem(selectedGem,true);
									}
								}
							}
						}
					});
				} else {
					host.getApp().getHud().showTextColored(
						GameUtils.getText("tip_levelup_no_available"),Color.RED);
				}
			} else if(target==addDiamondButton) {
				// The diamond add button only opens the host's shortage dialog; nothing is bought
				// here.
				host.showDiamondShortage();
			} else if(target==addGoldenButton) {
				int curCount=profile.userData.getFragmentCounter();
				// Tops the counter up to exactly 50 at 4 diamonds per fragment, using the count at
				// click time: with 20 fragments, buyCount is 30 and diamondCost is 120.
				final int buyCount=50-curCount;
				final int diamondCost=buyCount*4;
				host.showConfirm(GameUtils.formatText("tip_your_golden_fragment",curCount,diamondCost,buyCount),new Runnable() {
					@Override
					public void run() {
						// Fragments are added, and both bus events posted, only when
						// spendDiamondOn reports success; otherwise the shortage dialog opens.
						if(profile.userData.spendDiamondOn(diamondCost,16)) {
							profile.userData.addFragment(buyCount);
							ServiceLocator.get().getInstance(EventBus.class).post(
								1016,null);
							ServiceLocator.get().getInstance(EventBus.class).post(
								1007,null);
						} else {
							host.showDiamondShortage();
						}
					}
				});
			}
		}
	};
}
