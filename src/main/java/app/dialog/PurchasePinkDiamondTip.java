/*
 * Suggests buying a category-8 store item, in the same way as the category-2 tip but with its own
 * text key. Construction scans the store for the first category-8 item valued above 40, or else
 * the first above 10, and shows a sentence with its price and name above its icon. updatePrice
 * reformats the sentence with a given key and a currency prefix. Any dialog result sends that item
 * to GameUtils.handleBuyRequest.
 */
package app.dialog;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SaveProfile;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PurchasePinkDiamondTip extends BaseDialog {
    StoreTable.StoreItem diamondItem;
    Label tipLabel;

    DialogRouter host;

    public PurchasePinkDiamondTip(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The item list is taken from the save profile once, during construction.
        Array<StoreTable.StoreItem> array = saveProfile.store.getItems();
        int len = array.size;
        // prefer a category 8 item worth more than 40, else one worth more than 10
        for (int i = 0; i < len; i++) {
            StoreTable.StoreItem item = array.get(i);
            if (item.category == 8) {
                if (item.value.get() > 40) {
                    diamondItem = item;
                    break;
                }
            }
        }
        // This second pass runs only when nothing passed the 40 threshold: for category-8 values
        // 12 and 25, the first pass finds nothing and this loop takes 12, the first in order.
        if (diamondItem == null) {
            for (int i = 0; i < len; i++) {
                StoreTable.StoreItem item = array.get(i);
                if (item.category == 8) {
                    if (item.value.get() > 10) {
                        diamondItem = item;
                        break;
                    }
                }
            }
        }
        // A modified price string is shown when present; otherwise the bare numeric value is used,
        // without the prefix that updatePrice adds.
        String tip = GameUtils.formatText("tip_purchase_pink_diamond",
                diamondItem.modifyPrice != null? diamondItem.modifyPrice:diamondItem.value.get(), GameUtils.getText(diamondItem.name));
        Label.LabelStyle labelStyle = GameAssets.getLabelStyle();
        tipLabel = new Label(tip, labelStyle);
        content.add(tipLabel).size(500, 60);
        tipLabel.setWrap(true);
        tipLabel.setAlignment(Align.center);
        tipLabel.setColor(GameData.shadowColor);
        content.row();
        // The picture comes from the chosen item's icon path.
        Drawable drawable = Assets.getDrawable(diamondItem.icon);
        content.add(new Image(drawable)).padTop(60);
        removeButtons(false, true);
        setContent(content, 80, 80, 10, 80);
        setPrefSize(700, 500);
    }

    public void updatePrice(String priceKey) {
        // The prefix depends only on the platform type: "USD$ " on iOS, "￥ " elsewhere, so a value
        // of 45 on desktop becomes "￥ 45".
        String priceType = Gdx.app.getType() == Application.ApplicationType.iOS ? "USD$ " : "￥ ";
        tipLabel.setText(GameUtils.formatText(priceKey,
                diamondItem.modifyPrice != null? diamondItem.modifyPrice:(priceType + diamondItem.value.get()), GameUtils.getText(diamondItem.name)));
    }

    @Override
    protected void result(Object obj) {
        // The result value is ignored, so every result value triggers a purchase request for the
        // selected item.
        GameUtils.handleBuyRequest(diamondItem);
    }
}
