/*
 * Builds a bundle dialog with two reward rows (an epic wand and 200 diamonds) whose price text
 * depends on the UI language, plus a purchase button priced from the store entry "giftbox2".
 * Clicking the button hides the dialog and hands that store entry to GameUtils.handleBuyRequest,
 * unless restriction flag 32 is set. claimReward applies the bundle's contents to the saved player
 * data and shows HUD feedback. The dialog and claimReward share only the DialogRouter and the
 * SaveProfile fetched from ServiceLocator.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.PlayerData2;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import game.net.RestrictionFlags;

public class GiftBoxDialog extends BaseDialog {
    /**
     * Kept as a field so the shared click listener can tell a click on this button apart from any
     * other actor it is attached to.
     */
    TextButtonWidget purchaseButton;
    DialogRouter screen;

    public GiftBoxDialog(DialogRouter screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table root = new Table();
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        // The store table is verified before the giftbox2 lookup below reads from it.
        config.store.verify();
        root.pad(5);
        Table table = new Table();
        table.defaults().space(8);
        table.pad(8, 30, 8, 30);
        table.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));

        Color hr = Color.valueOf("947929");
        // Despite its name, price is a 0/1 flag. Language indexes 2 and 4 select the yuan strings
        // (￥100, ￥10), and every other index selects the dollar strings ($15, $2). These row
        // prices are display text only; the button price is set separately below.
        int price = (GameUtils.getLanguageIndex() == 2 || GameUtils.getLanguageIndex() == 4) ? 1 : 0;
        ItemRow row1 = new ItemRow(
                skin.getDrawable("thumb_wand"),
                GameUtils.getText("epic_artifact_wand_name"),
                GameUtils.getText("tip_giftbox_wand"),
                GameUtils.formatText("tip_wealth_money", price != 0 ? " ￥100" : " $15"));
        table.add(row1).expandX().fillX();
        table.row();
        // A thin separator between the two rows, tinted with the hr colour after it is added.
        Image hr0 = new Image(skin.getDrawable("line_white"));
        table.add(hr0).expandX().fillX().pad(4);
        hr0.setColor(hr);
        table.row();

        ItemRow row2 = new ItemRow(
                skin.getDrawable("mall_diamond1"),
                GameUtils.formatText("tip_diamond_n", 200),
                GameUtils.formatText("tip_diamond_n", 200),
                GameUtils.formatText("tip_wealth_money", price != 0 ? " ￥10" : " $2"));
        table.add(row2).expandX().fillX();
        table.row();
        root.add(table).expand().fill();
        root.row();

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable( skin.newDrawable("btn_lv_up"));
        buttonStyle.font = assets.getGeneratedFont();

        // show bundle price
        StoreTable.StoreItem item = config.store.findByIdentify("giftbox2");
        // The button keeps the literal "$5" only when no giftbox2 entry is found. Otherwise
        // modifyPrice wins if it is set. Failing that, the value is shown with a "￥ " prefix in
        // debug mode or with featureH on, and with "USD$ " otherwise; for example, value 5 gives
        // "USD$ 5".
        purchaseButton = new TextButtonWidget("$5", buttonStyle);
        root.add(purchaseButton).size(260, 60).center().padTop(15);
        purchaseButton.addListener(purchaseListener);
        String modifyPrice = null;
        if (item != null && (modifyPrice = item.modifyPrice) != null) {
            purchaseButton.setText(modifyPrice);
        } else if (item != null) {
            purchaseButton.setText((GameConfig.debugMode || GameConfig.featureH ? "￥ " : "USD$ ") + item.value.toString());
        }
        setTitle(GameUtils.getText("text_super_value_bundle"));
        setContent(root, 80, 40, 0, 40);
        resetButtons();
        setPrefSize(700, 450);
    }

    /**
     * Acts only when the event's listener actor is purchaseButton. With restriction flag 32 set,
     * it shows the disabled-purchase text and leaves the dialog open. Otherwise it hides the
     * dialog first, then re-reads giftbox2 from the store at click time and does nothing if the
     * entry is missing.
     */
    ClickListener purchaseListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            Actor source = event.getListenerActor();
            if (source == purchaseButton) {
                if (RestrictionFlags.hasFlag(32)) {
                    screen.getApp().getHud().showText(GameUtils.getText("tip_game_state_disable_iap"));
                    return;
                }
                GiftBoxDialog.this.hide();
                SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
                StoreTable.StoreItem item = config.store.findByIdentify("giftbox2");
                if (item != null) {
                    GameUtils.handleBuyRequest(item);
                }
            }
        }
    };

    /**
     * Clears giftboxTime. It grants epic artifact 1 only when the player does not already own it,
     * and the gain message appears only when upgradeEpicArtifact reports success. The 200 diamonds
     * (source 3) and disableAd are applied whether or not the artifact was owned, so calling this
     * twice adds the diamonds twice.
     */
    public void claimReward() {
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 data2 = config.userData;
        data2.giftboxTime = 0;
        if (!data2.hasEpicArtifact(1)) {
            if (data2.upgradeEpicArtifact(1)) {
                String content = GameUtils.formatText("tip_gain_epic_artifact", GameUtils.getText("epic_artifact_wand_name"));
                screen.getApp().getHud().showTextColored(content, Color.WHITE);
            }
        }
        data2.addDiamondSrc(200, 3);

        // disable Ad
        data2.disableAd = true;
        // The banner count 200 repeats the diamonds added above; change both together.
        AnimationTable.AnimationEntry entry = config.spriteRes.getAnimation("diamond_light");
        Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(entry);
        screen.getApp().getHud().showBannerAnim(animation, 200);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
        // Posts events 1016 and 1007 with no payload, the same pair the other reward paths post
        // after diamonds change. It then asks the popup screen to refresh its menu.
        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        screen.getApp().getPopupScreen().refreshMenu();
    }

    /**
     * One horizontal row with three parts: a 90-px icon scaled to fit, a column with the
     * gold-tinted title above the description, and the price label at the right edge. All three
     * labels use a 0.8 font scale.
     */
    class ItemRow extends Table {
        Image icon;
        Label titleLabel;
        Label priceLabel;
        Label descLabel;
        public ItemRow(Drawable drawable, String title, String desc, String price) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            defaults().space(3);
            icon = new Image(drawable, Scaling.fit);
            add(icon).size(90).padLeft(10);

            Table content = new Table();
            content.defaults().space(7).expandX().left();
            content.add(titleLabel = new Label(title, assets.getLabelStyle()));
            titleLabel.setFontScale(0.8f);
            titleLabel.setColor(Color.valueOf("fcc41f"));
            content.row();
            content.add(descLabel = new Label(desc, assets.getLabelStyle()));
            descLabel.setFontScale(0.8f);
            add(content).expandX().center().left().padLeft(15);

            add(priceLabel = new Label(price, assets.getLabelStyle())).padRight(20);
            priceLabel.setFontScale(0.8f);
        }
    }
}
