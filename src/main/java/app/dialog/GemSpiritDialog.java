/*
 * Shows three store cards side by side, with a bonus tip spanning all three below them. The first
 * card is a diamond-priced time item from store category 5. The other two are money items
 * identified as gem_spirit_x4 and gem_spirit_x8. Each card is a WareCard that owns its buy button,
 * price label and click handling. Every half second, act calls refresh, which writes each boost's
 * remaining time into the card buttons and rebuilds the two money prices from the store, using
 * modifyPrice when it is set. A click either spends diamonds on the category-5 item or passes a
 * money item to GameUtils.handleBuyRequest.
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

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.hit.TextButtonWidget;

public class GemSpiritDialog extends BaseDialog {
    /**
     * Seconds since the last refresh, used for the same half-second throttle as the other dialogs.
     */
    private float elapsed;
    public DialogRouter owner;
    private WareCard timeCard;
    private WareCard gemCard4;
    private WareCard gemCard8;

    public GemSpiritDialog(DialogRouter app) {
        super(app.getSkin());
        owner = app;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        Table content = new Table();
        StoreTable.StoreItem item = profile.store.findByCategory(5);

        content.defaults().space(15);
        WareCard card;

        // The time card is the only card with a cost icon, so its price row is a diamond plus "x
        // <value>".
        card = new WareCard(GameUtils.getText(item.name), skin.getDrawable(item.icon),
                skin.getDrawable("diamond"), "x " + item.value.get(), null, item);
        timeCard = card;
        content.add(card);

        item = profile.store.findByIdentify("gem_spirit_x4");
        // This is only the starting price text; refresh replaces it once act first passes half a
        // second.
        card = new WareCard(GameUtils.getText(item.name), skin.getDrawable(item.icon),
                null, GameConfig.debugMode || GameConfig.cnyChannel ? "\uffe5 " : "$ " + item.value.get(),
                        Color.valueOf("3bc5ff"), item);
        gemCard4 = card;
        content.add(card);

        item = profile.store.findByIdentify("gem_spirit_x8");
        card = new WareCard(GameUtils.getText(item.name), skin.getDrawable(item.icon),
                null, GameConfig.debugMode || GameConfig.cnyChannel ? "\uffe5 " : "$ " + item.value.get(),
                        Color.valueOf("f83d3d"), item);
        gemCard8 = card;
        content.add(card);

        content.row();
        Label label = new Label(GameUtils.getText("tip_gem_spirit_bonus1"), assets.getLabelStyle());
        // colspan(3) lets the tip run under all three cards in the row above.
        content.add(label).colspan(3).expandX().left().padTop(30);
        label.setFontScale(0.7f);
        label.setColor(Color.valueOf("7b6552"));

        setContent(content, 90, 45, 10, 45);
        resetButtons();
        setTitle(GameUtils.getText("tip_gem_spirit_card"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;
        // Once elapsed passes 0.5 it is reset to 0, so refresh runs about twice a second rather
        // than every frame.
        if(elapsed > 0.5f) {
            elapsed = 0;
            refresh();
        }
    }

    public void refresh() {
        SaveProfile sp = ServiceLocator.get().getInstance(SaveProfile.class);
        int timeLeft = sp.userData.getDoubleSpirit();
        int timeLeft4 = sp.userData.getSpiritx8();
        int timeLeft8 = sp.userData.getSpiritx4();
        // Each value is treated as remaining seconds. setTimeLeft turns a positive value into a
        // countdown on the card's button and restores the purchase text for zero or less.
        timeCard.setTimeLeft(timeLeft);
        gemCard4.setTimeLeft(timeLeft4);
        gemCard8.setTimeLeft(timeLeft8);

        StoreTable store = sp.store;
        StoreTable.StoreItem item;

        item = store.findByIdentify("gem_spirit_x4");
        if(item == null || item.modifyPrice == null)
            gemCard4.priceLabel.setText((GameConfig.debugMode ||
                    GameConfig.cnyChannel ? "\uffe5 " : "USD$ ") + item.value.get());
        else
            gemCard4.priceLabel.setText(item.modifyPrice);
        item = store.findByIdentify("gem_spirit_x8");
        if(item == null || item.modifyPrice == null)
            gemCard8.priceLabel.setText((GameConfig.debugMode ||
                    GameConfig.cnyChannel ? "\uffe5 " : "USD$ ") + item.value.get());
        else
            gemCard8.priceLabel.setText(item.modifyPrice);
    }

    /**
     * A 200x200 card holding a title, a 100-pixel icon and a price, with a buy button underneath.
     * ware is the store item that the click handler acts on.
     */
    private class WareCard extends Table {
        StoreTable.StoreItem ware;
        TextButtonWidget buyButton;
        Label priceLabel;

        /**
         * A null costIcon puts the price label alone under the icon, and a non-null color tints
         * only the title.
         */
        public WareCard(String title, Drawable icon, Drawable costIcon,
                        final String price, Color color, StoreTable.StoreItem item) {
            final StoreTable.StoreItem card = item;
            ware = card;

            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

            Table top = new Table();
            // The card's top box uses the skin's wares_bg drawable, wrapped by UiUtils.
            top.setBackground(UiUtils.wrapDrawable(GemSpiritDialog.this.skin.newDrawable("wares_bg")));

            Label topLabel;
            topLabel = new Label(title, assets.getLabelStyle());
            top.add(topLabel).center().padTop(9);
            topLabel.setFontScale(0.8f);
            top.row();
            if(color != null)
                topLabel.setColor(color);

            Scaling scale = Scaling.fit;
            Image image = new Image(icon, scale);
            top.add(image).pad(18).size(100);
            top.row();

            if(costIcon != null) {
                Table group = new Table();
                Image diamond = new Image(costIcon, scale);
                group.add(diamond).size(20).center();
                // priceLabel is assigned in both branches, so refresh can always write to it.
                group.add(priceLabel = new Label(price, assets.getLabelStyle())).padLeft(10);
                priceLabel.setFontScale(0.8f);
                top.add(group).center().padBottom(7);
            } else {
                top.add(priceLabel = new Label(price, assets.getLabelStyle())).center().padBottom(6);
                priceLabel.setFontScale(0.8f);
            }

            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            style.font = assets.getGeneratedFont();
            style.up = UiUtils.wrapDrawable(GemSpiritDialog.this.skin.newDrawable("btn_lv_up"));
            // The buy button's text also serves as the countdown display, through setTimeLeft.
            buyButton = new TextButtonWidget(GameUtils.getText("text_purchase"), style);
            buyButton.getLabel().setFontScale(0.8f);
            add(top).size(200, 200);
            row();

            add(buyButton).size(180, 50).padTop(15).center();
            // purchaseListener is a field initializer, and those run before the constructor body,
            // so it is already set when it is added here.
            buyButton.addListener(purchaseListener);
        }

        public void setTimeLeft(int time) {
            if(time > 0) {
                // For example, 3725 seconds gives 62 minutes and 5 seconds, shown as "62:05". %02d
                // pads minutes but does not cap them, so an hour or more still shows as minutes.
                int minutes = time / 60;
                int seconds = time % 60;
                String s = GameUtils.formatText("tip_time_left", String.format("%02d:%02d",
                        minutes, seconds));
                buyButton.setText(s);
            } else {
                buyButton.setText(GameUtils.getText("text_purchase"));
            }
        }

        ClickListener purchaseListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                StoreTable.StoreItem store = ware;

                // Category 5 is the diamond-priced time card. Every other card is handled as a
                // money item in the else branch.
                if (store.category == 5) {
                    // A purchase is only allowed when no double-spirit time remains. While a
                    // countdown is running, clicking does nothing, so time never stacks.
                    if (save.userData.getDoubleSpirit() == 0) {
                        boolean ret = save.userData.spendDiamondOn(
                                ware.value.get(), 7);

                        if (ret) {
                            // On success, 3600 seconds are added, which the button then shows
                            // counting down from 60:00. The two events and the HUD message follow
                            // only after the time is added.
                            save.userData.addDoubleSpirit(3600);
                            owner.getApp().getHud().showTextColored(
                                    GameUtils.formatText("tip_get_double_spirit_time", ware.param1),
                                    Color.YELLOW);
                            ServiceLocator.get().getInstance(SoundManager.class)
                                    .playSound("sfx_purchase_egg.mp3");
                            ServiceLocator.get().getInstance(EventBus.class).post(1016,
                                    null);
                            ServiceLocator.get().getInstance(EventBus.class).post(1007,
                                    null);
                        }
                        else {
                            // When there are not enough diamonds, the router shows its
                            // diamond-shortage screen and no time is added.
                            owner.showDiamondShortage();
                        }
                    }
                }
                else {
                    // The x4 item is refused while getSpiritx8 reports time left, and the x8 item
                    // is refused while getSpiritx4 does. Either one goes on to handleBuyRequest
                    // only when hud.gemSpiritBonus is set.
                    if("gem_spirit_x4".equals(store.identify)) {
                        if (save.userData.getSpiritx8() != 0)
                            return;
                        if (GameGlobals.hud.gemSpiritBonus) {
                            GameUtils.handleBuyRequest(ware);
                            return;
                        }
                    }
                    else if("gem_spirit_x8".equals(ware.identify)) {
                        if(save.userData.getSpiritx4() != 0)
                            return;
                        if (GameGlobals.hud.gemSpiritBonus) {
                            GameUtils.handleBuyRequest(ware);
                            return;
                        }
                    }
                    else {
                        // Any other money item is ignored, and no tip is shown.
                        return;
                    }
                    // Reached only when gemSpiritBonus is false, so the player is told the game
                    // state blocks the purchase.
                    GameUtils.showTip(GameUtils.getText("tip_game_state_restrict"));
                }
            }
        };
    }
}
