/*
 * Builds a bundle-offer dialog with three reward rows, each showing an icon, a title, a
 * description and a localized price, separated by tinted divider lines, and a purchase button
 * below them. The button label is taken from the "giftbox2" store entry, and its modifyPrice
 * override takes precedence; refresh re-applies that override later. Clicking the button first
 * checks a restriction flag, then hides the dialog and passes the "foreign_giftbox2" store item to
 * the shared purchase handler.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.data.StoreTable;
import app.core.ServiceLocator;
import game.net.RestrictionFlags;
import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.hit.TextButtonWidget;

public class GiftBoxDialog2 extends BaseDialog {
    /**
     * Kept so the purchase listener can reach the app HUD when buying is blocked.
     */
    DialogRouter context;

    /**
     * Stored as a field because buildUi creates it, while purchaseListener compares against it and
     * refresh updates its text.
     */
    TextButtonWidget buyButton;

    /**
     * buildUi runs inside the constructor and reads the inherited skin field, so BaseDialog's
     * constructor must already have set it from the router's skin.
     */
    public GiftBoxDialog2(DialogRouter context) {
        super(context.getSkin());

        this.context = context;

        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table root = new Table();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        root.pad(5);

        Table list = new Table();
        list.defaults().space(8);
        list.pad(8, 30, 8, 30);
        list.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));
        Color color = Color.valueOf("947929");

        // foreign is true for every language index except 2 and 4. It only chooses between the USD
        // and yuan text in the row prices; the button label uses the GameConfig flags instead.
        boolean foreign = GameUtils.getLanguageIndex() != 2 && GameUtils.getLanguageIndex() != 4;

        list.add(new WealthRow(skin.getDrawable("longyu"),
                GameUtils.getText("tip_giftbox2_longyu_title"),
                GameUtils.getText("tip_giftbox2_longyu_desc"),
                GameUtils.formatText("tip_wealth_money", foreign ? " USD $5" : " ￥30"))).expandX().fillX();
        list.row();
        // getActor returns the Image added to this cell, so the tint applies to the divider line
        // itself rather than to the cell.
        list.add(new Image(skin.getDrawable("line_white"))).expandX().fillX().pad(4).
                getActor().setColor(color);
        list.row();

        list.add(new WealthRow(skin.getDrawable("diamond_pink"),
                GameUtils.getText("tip_giftbox2_pinkdiamond_title"),
                GameUtils.getText("tip_giftbox2_pinkdiamond_desc"),
                GameUtils.formatText("tip_wealth_money", foreign ? " USD $5" : " ￥30"))).expandX().fillX();
        list.row();
        list.add(new Image(skin.getDrawable("line_white"))).expandX().fillX().pad(4).
                getActor().setColor(color);
        list.row();
        list.add(new WealthRow(skin.getDrawable("ic_skill_point"),
                GameUtils.getText("tip_giftbox2_skill_point_title"),
                GameUtils.getText("tip_giftbox2_skill_point_desc"),
                GameUtils.formatText("tip_wealth_money", foreign ? " USD $2" : " ￥30"))).expandX().fillX();

        root.add(list).expand().fill();

        root.row();

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        btnStyle.font = assets.getGeneratedFont();

        StoreTable.StoreItem storeItem = profile.store.findByIdentify("giftbox2");
        // The "$5" text is only an initial value, because the branch below always replaces it.
        // purchaseListener is a field initializer, so it has already run by the time this
        // constructor-time call attaches it.
        root.add(buyButton = new TextButtonWidget("$5", btnStyle)).size(260, 60).center().padTop(15);
        buyButton.addListener(purchaseListener);
        // A non-null modifyPrice is shown as is. Otherwise the label is a currency prefix, chosen
        // by debugMode or cnyChannel, followed by the item's value.
        if (storeItem != null && storeItem.modifyPrice != null) {
            buyButton.setText(storeItem.modifyPrice);
        } else {
            buyButton.setText(((GameConfig.debugMode || GameConfig.cnyChannel) ? "￥ " : "USD$ ") +
                    storeItem.value.get());
        }

        setTitle(GameUtils.getText("text_super_value_bundle"));
        setContent(root, 80, 40, 0, 40);
        resetButtons();
        setPrefSize(750, 450);
    }

    /**
     * The actor check makes the listener act only on the button it was attached to. When the flag
     * is set, a HUD message is shown and the dialog stays open. Otherwise the dialog is hidden
     * before the store lookup, so if the item is missing the dialog closes and nothing is bought.
     */
    ClickListener purchaseListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == buyButton) {
                if (RestrictionFlags.hasFlag(32)) {
                    context.getApp().getHud().showText(GameUtils.getText("tip_game_state_disable_iap"));
                    return;
                }
                hide();
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                StoreTable.StoreItem storeItem = profile.store.findByIdentify("foreign_giftbox2");
                if (storeItem != null) GameUtils.handleBuyRequest(storeItem);
            }
        }
    };

    /**
     * Only an existing modifyPrice updates the label; with no override, the text set in buildUi
     * stays.
     */
    public void refresh() {
        SaveProfile store = ServiceLocator.get().getInstance(SaveProfile.class);
        StoreTable.StoreItem storeItem = store.store.findByIdentify("giftbox2");
        if (storeItem != null && storeItem.modifyPrice != null) {
            buyButton.setText(storeItem.modifyPrice);
        }
    }

    /**
     * One reward line: a 30-pixel fit-scaled icon, a left-aligned title-over-description column
     * that takes the extra width, and the price on the right.
     */
    class WealthRow extends Table {
        Image icon;
        Label titleLabel;
        Label descLabel;
        Label priceLabel;

        public WealthRow(Drawable icon, String title, String desc, String price) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

            defaults().space(3);
            add(this.icon = new Image(icon, Scaling.fit)).size(30).padLeft(25).padRight(15);

            Table info = new Table();
            info.defaults().space(7).left();
            info.add(titleLabel = new Label(title, assets.getLabelStyle()));
            titleLabel.setFontScale(0.8f);
            // Only the title gets this tint; the description and price keep the label style's
            // color.
            titleLabel.setColor(Color.valueOf("fcc41f"));
            info.row();
            info.add(descLabel = new Label(desc, assets.getLabelStyle()));
            descLabel.setFontScale(0.8f);

            add(info).expandX().center().left().padLeft(15);
            add(priceLabel = new Label(price, assets.getLabelStyle())).padRight(20);
            priceLabel.setFontScale(0.8f);
        }
    }
}
