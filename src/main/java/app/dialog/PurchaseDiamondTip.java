/*
 * Suggests buying a category-2 store item. At construction it picks the first such item whose
 * value is above 40, or else the first above 10, and shows a price sentence with the item's icon.
 * updatePrice rewrites that sentence, adding a platform currency prefix when the item has no
 * modified price. Any dialog result passes the chosen item to GameUtils.handleBuyRequest.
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

public class PurchaseDiamondTip extends BaseDialog {
    StoreTable.StoreItem diamondItem;
    Label tipLabel;

    DialogRouter host;

    public PurchaseDiamondTip(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Store items are read from the save profile only here, so the choice is fixed for the
        // life of the dialog.
        Array<StoreTable.StoreItem> array = saveProfile.store.getItems();
        int len = array.size;
        // prefer a category 2 item worth more than 40, else one worth more than 10
        for (int i = 0; i < len; i++) {
            StoreTable.StoreItem item = array.get(i);
            if (item.category == 2) {
                if (item.value.get() > 40) {
                    diamondItem = item;
                    break;
                }
            }
        }
        // Worked case: category-2 values 5, 30, 60 give 60 from the first pass; values 5, 30 give
        // 30 from this second pass. The first match in array order wins, not the largest.
        if (diamondItem == null) {
            for (int i = 0; i < len; i++) {
                StoreTable.StoreItem item = array.get(i);
                if (item.category == 2) {
                    if (item.value.get() > 10) {
                        diamondItem = item;
                        break;
                    }
                }
            }
        }
        // A non-null modifyPrice takes priority; otherwise the raw value is shown with no currency
        // prefix, unlike updatePrice.
        String tip = GameUtils.formatText("tip_purchase_diamond",
                diamondItem.modifyPrice != null? diamondItem.modifyPrice:diamondItem.value.get(), GameUtils.getText(diamondItem.name));
        Label.LabelStyle labelStyle = GameAssets.getLabelStyle();
        tipLabel = new Label(tip, labelStyle);
        content.add(tipLabel).size(500, 60);
        tipLabel.setWrap(true);
        tipLabel.setAlignment(Align.center);
        tipLabel.setColor(GameData.shadowColor);
        content.row();
        // The item's own icon path supplies the picture under the text.
        Drawable drawable = Assets.getDrawable(diamondItem.icon);
        content.add(new Image(drawable)).padTop(60);
        removeButtons(false, true);
        setContent(content, 80, 80, 10, 80);
        setPrefSize(700, 500);
    }

    public void updatePrice(String priceKey) {
        // iOS gets the "USD$ " prefix and other platforms "￥ ", so a value of 60 on Android reads
        // "￥ 60" unless modifyPrice is set.
        String priceType = Gdx.app.getType() == Application.ApplicationType.iOS ? "USD$ " : "￥ ";
        tipLabel.setText(GameUtils.formatText(priceKey,
                diamondItem.modifyPrice != null? diamondItem.modifyPrice:(priceType + diamondItem.value.get()), GameUtils.getText(diamondItem.name)));
    }

    @Override
    protected void result(Object obj) {
        // obj is not inspected, so every result value starts a buy request for the chosen item.
        GameUtils.handleBuyRequest(diamondItem);
    }
}
