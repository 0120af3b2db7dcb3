/*
 * Builds a horizontally scrolling row of DressCard tables, one for each dress in the saved dress
 * table, sorted by id. Every card shares one click listener. A tap on a dress not owned tries to
 * buy it with DRESS_COIN items. A tap on an owned dress switches userData.dressId, with 0 meaning
 * none worn. After any change, the listener refreshes the whole screen through
 * GameScreen.refreshAll and posts event 1007. Each card's refresh re-reads ownership and the worn
 * id from the SaveProfile, so the save is the only source of card state.
 */
package wardrobe;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ArtifactTable.ArtifactInfo;
import app.dialog.Assets;
import app.dialog.GameScreen;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PlayerData2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Sort;

import java.util.Comparator;

/**
 * Wardrobe tab of the home dialog: one card per dress in the dress table, in id order. A dress not
 * owned yet is bought with dress coins (item 1008); tapping an owned dress wears it, and tapping
 * the worn one takes it off again.
 */
public class BallPanel extends Table {
    /**
     * Item id passed to spendItem; the card's currencyValue is the number of these items a dress
     * costs.
     */
    static final int DRESS_COIN = 1008;

    GameScreen screen;
    /**
     * Holds only DressCard children; refresh casts every child to DressCard, so nothing else may
     * be added here.
     */
    Table cards;
    ScrollPane scroll;

    /**
     * One listener shared by all cards. getListenerActor returns the card it was added to, and
     * that card carries its dress info.
     */
    ClickListener cardClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            DressCard card = (DressCard) event.getListenerActor();
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            PlayerData2 userData = save.userData;
            ArtifactInfo info = card.info;
            if (!userData.hasDresses(info.id)) {
                // Only dresses with a coin price are sold here; the others come from the store.
                if (info.currencyValue <= 0) {
                    return;
                }
                // spendItem reports whether the coins were taken. On false, a red tip is shown and
                // the dress is neither added nor the screen refreshed.
                if (!userData.spendItem(DRESS_COIN, info.currencyValue)) {
                    screen.getGame().getApp().getHud().showTextColored(GameUtils.getText("tip_dress_coin_not_enough"), Color.RED);
                    return;
                }
                // A bought dress is added but not worn; a later tap on the owned card wears it.
                userData.addDress(info.id);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
            } else {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                // If dress 5 is worn, tapping card 5 sets 0, which takes it off, and tapping card
                // 7 sets 7.
                int dressId = userData.dressId == info.id ? 0 : info.id;
                userData.dressId = dressId;
                // BattleHero's previousSlot receives the same id, 0 included.
                ServiceLocator.get().getInstance(BattleHero.class).previousSlot = dressId;
            }
            // Only reached after a purchase or a wear change. The early returns above skip both
            // the refresh and the event.
            screen.refreshAll();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    };

    public BallPanel(GameScreen screen) {
        this.screen = screen;
        buildLayout();
    }

    private void buildLayout() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        cards = new Table();
        cards.left();
        // Each card is 260 wide, fills the row's height and sits 15 from its neighbours.
        cards.defaults().width(260).expandY().fillY().space(15);
        // The values come from a map, so they are sorted by id to keep the card order fixed.
        Array<ArtifactInfo> dresses = save.dresses.getAll().values().toArray();
        Sort.instance().sort(dresses, new Comparator<ArtifactInfo>() {
            @Override
            public int compare(ArtifactInfo a, ArtifactInfo b) {
                // Integer.compare avoids the overflow that subtracting far-apart ids could cause.
                return Integer.compare(a.id, b.id);
            }
        });
        for (ArtifactInfo info : dresses) {
            DressCard card = new DressCard(info);
            card.addListener(cardClick);
            cards.add(card);
        }
        scroll = new ScrollPane(cards);
        // The first argument is x: horizontal scrolling stays on and vertical scrolling is off.
        scroll.setScrollingDisabled(false, true);
        add(scroll).expand().fill();
    }

    public void refresh() {
        for (int i = 0; i < cards.getChildren().size; i++) {
            ((DressCard) cards.getChildren().get(i)).refresh();
        }
    }

    /**
     * Jumps back to the first card. updateVisualScroll makes the shown position match the new
     * scrollX at once, without the smooth scroll.
     */
    public void onShown() {
        scroll.setScrollX(0);
        scroll.updateVisualScroll();
    }

    /**
     * Card for one dress: name, thumbnail, attribute text, and a bottom row with a coin icon and a
     * state label that refresh keeps current.
     */
    private class DressCard extends Table {
        ArtifactInfo info;
        Label stateLabel;
        Image coinIcon;

        public DressCard(ArtifactInfo info) {
            this.info = info;
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            setBackground(Assets.getDrawable("dress_card_bg"));
            Label name = new Label(GameUtils.getText(info.name), assets.getLabelStyle());
            // The name label takes the dress's own color.
            name.setColor(info.color);
            name.setFontScale(0.8f);
            add(name).expandX().center().padTop(12);
            row();
            add(new Image(Assets.getDrawable(info.thumb), Scaling.fit)).expand().fill().pad(10);
            row();
            Label attr = new Label(getAttrText(), assets.getLabelStyle());
            attr.setFontScale(0.6f);
            attr.setWrap(true);
            attr.setAlignment(Align.center);
            add(attr).expandX().fillX().pad(0, 10, 6, 10);
            row();
            Table bottom = new Table();
            // coinIcon and stateLabel are kept in fields because refresh changes them.
            bottom.add(coinIcon = new Image(Assets.getDrawable("coin_dress"), Scaling.fit)).size(25).padRight(6);
            bottom.add(stateLabel = new Label("", assets.getLabelStyle()));
            stateLabel.setFontScale(0.7f);
            add(bottom).height(50).padBottom(10);
            // Called last, so a new card already shows its ownership, price and background.
            refresh();
        }

        /**
         * Attribute types 1 to 5 are chances and rates, shown in percent; type 6 is a plain amount.
         */
        private String getAttrText() {
            // attrType 3 with attrValue 0.15 passes 15 to formatText, while attrType 6 with 120
            // passes 120 unchanged.
            Object value = info.attrType >= 1 && info.attrType <= 5 ? Math.round(info.attrValue * 100) : info.attrValue;
            return GameUtils.formatText(info.attrName, value);
        }

        public void refresh() {
            PlayerData2 userData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
            boolean owned = userData.hasDresses(info.id);
            // The coin icon appears only for a dress not owned that has a coin price.
            coinIcon.setVisible(!owned && info.currencyValue > 0);
            // Three states: owned, priced in coins, or neither, which shows the unlock-condition
            // text.
            if (owned) {
                stateLabel.setText(GameUtils.getText("text_owned"));
            } else if (info.currencyValue > 0) {
                stateLabel.setText(String.valueOf(info.currencyValue));
            } else {
                stateLabel.setText(GameUtils.getText("text_unlock_condition"));
            }
            // Set on every refresh, so the worn card's background follows dressId and replaces the
            // plain one set in the constructor.
            setBackground(Assets.getDrawable(userData.dressId == info.id ? "dress_card_selected" : "dress_card_bg"));
        }
    }
}
