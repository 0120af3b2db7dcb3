/*
 * Shows a tip dialog for a store item: the item's image above three wrapped tip paragraphs, with
 * the OK button labelled with the item's price. setItem must be called before the dialog is shown,
 * because refreshPrice and result both read item. Confirming checks the gem bag in the save
 * profile: if it is full a HUD message appears, otherwise the purchase is passed to
 * GameUtils.handleBuyRequest.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;

public class GemTipDialog extends BaseDialog {
	DialogRouter game;
	
	StoreTable.StoreItem item;
	
	Image itemImage;
	
	public GemTipDialog(DialogRouter game) {
		super(game.getSkin());
		
		this.game = game;
		
		buildUi();
	}
	
	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Table table = new Table();
		table.defaults().space(10);
		// The image starts with a default drawable and is kept in a field so setItem can swap in
		// the item's own icon.
		table.add(itemImage = new Image(Assets.getDrawable("ic_double_gem_spirit"), Scaling.fit));
		table.row();
		
		Color color = Color.valueOf("474745");
		{
			Label label = new Label(GameUtils.getText("tip_mall_gem1"), assets.getLabelStyle());
			// A fixed 640 width with wrapping makes long tip text break into lines instead of
			// widening the table.
			table.add(label).left().width(640);
			label.setColor(color);
			label.setFontScale(0.7f);
			label.setAlignment(Align.topLeft);
			label.setWrap(true);
		}
		table.row();
		
		{
			Label label = new Label(GameUtils.getText("tip_mall_gem2"), assets.getLabelStyle());
			table.add(label).left().width(640);
			label.setColor(color);
			label.setFontScale(0.7f);
			label.setAlignment(Align.topLeft);
			label.setWrap(true);
		}
		table.row();
		
		{
			Label label = new Label(GameUtils.getText("tip_mall_gem3"), assets.getLabelStyle());
			table.add(label).left().width(640);
			label.setColor(color);
			label.setFontScale(0.7f);
			label.setAlignment(Align.topLeft);
			label.setWrap(true);
		}
		table.row();

		setContent(table, 90, 60, 20, 60);
		
		removeButtons(false, true);

		setTitle(GameUtils.getText("text_my_tips"));
	}
	
	public void setItem(StoreTable.StoreItem item) {
		this.item = item;
		itemImage.setDrawable(Assets.getDrawable(item.icon));
		refreshPrice();
	}
	
	public void refreshPrice() {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		// A non-null modifyPrice is shown exactly as given. Otherwise a prefix is chosen by
		// debugMode or featureH and joined to item.value, so value 6 with both flags off reads
		// "USD$ 6".
		if (item.modifyPrice != null) {
			okButton.setText(item.modifyPrice);
		} else {
			String prefix = GameConfig.debugMode || GameConfig.featureH ? "￥ " : "USD$ ";
			okButton.setText(prefix + item.value.toString());
		}
	}

	@Override
	protected void result(Object object) {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		// The clicked button's object is ignored, so every result goes through the gem-bag check.
		if(save.userData.gemModel.isGemsFull()) {
			game.getApp().getHud().showText(GameUtils.getText("tip_gem_bag_full"));
		}else {
			GameUtils.handleBuyRequest(item);
		}
	}
}
