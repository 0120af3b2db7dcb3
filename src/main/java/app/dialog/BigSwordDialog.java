/*
 * Shows a purchase dialog for an upgrade stored as the bigSword flag on the saved profile. The
 * dialog holds an image and two wrapped description lines, and the price is drawn on the OK
 * button. The price row is a child of the OK button and is centred inside it during layout. It is
 * hidden once the flag is set, and the button then shows plain OK text. act calls refreshView
 * every half second so the view follows profile changes made elsewhere. While the flag is unset,
 * refreshView reads item's value, so setItem must run before the first refresh; result spends pink
 * diamonds and sets the flags.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.battle3.BattleStats;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;

public class BigSwordDialog extends BaseDialog {
    DialogRouter owner;
    Label diamondLabel;
    HorizontalGroup diamondRow;
    StoreTable.StoreItem item;
    /**
     * Seconds of frame time since the last refresh; act uses it as a half-second throttle.
     */
    float elapsed;

    public BigSwordDialog(DialogRouter app) {
        super(app.getSkin());
        owner = app;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table root = new Table();
        root.defaults().space(5);

        Image image = new Image(skin.getDrawable("ic_big_sword"), Scaling.fit);
        root.add(image);
        root.row();

        Color color = Color.valueOf("474745");

        Label label = new Label(GameUtils.getText("tip_big_sword_desc1"), assets.getLabelStyle());
        root.add(label).left().width(600);
        label.setColor(color);
        label.setFontScale(0.7f);
        label.setAlignment(Align.topLeft);
        label.setWrap(true);
        root.row();

        label = new Label(GameUtils.getText("tip_big_sword_desc2"), assets.getLabelStyle());
        root.add(label).left().width(600);
        label.setColor(color);
        label.setFontScale(0.7f);
        label.setAlignment(Align.topLeft);
        label.setWrap(true);
        root.row();

        HorizontalGroup group = new HorizontalGroup();
        // Kept so layout can centre the row and refreshView can show or hide it.
        diamondRow = group;
        group.addActor(new Image(skin.getDrawable("diamond_pink")));
        // The " 200" text is only a placeholder; refreshView overwrites it with the item's value.
        group.addActor(diamondLabel = new Label(" 200", assets.getLabelStyle()));
        group.space(5);
        group.pack();
        // The row is a child of the OK button, so it is drawn inside the button and its position
        // is in the button's own coordinates.
        okButton.addActor(group);

        setContent(root, 90, 60, 20, 60);
        removeButtons(false, true);
        setTitle(GameUtils.getText("text_big_sword"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // At 60 frames per second (about 0.0167 s each), elapsed passes 0.5 on the 31st frame and
        // is then reset to 0. Any time past 0.5 is dropped rather than carried over.
        if ((elapsed += delta) > 0.5f) {
            elapsed = 0;
            refreshView();
        }
    }

    @Override
    public void layout() {
        super.layout();
        float width = okButton.getWidth();
        float height = okButton.getHeight();
        // Centres the row in button-local space. For example, a 240x60 button and a 100x30 row
        // give the position (70, 15).
        diamondRow.setPosition((width - diamondRow.getWidth()) / 2, (height - diamondRow.getHeight()) / 2);
    }

    public void setItem(StoreTable.StoreItem item) {
        this.item = item;
        // A null item falls back to the store entry found for category 12, so refreshView and
        // result always have an item to read.
        if (item == null) {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            this.item = profile.store.findByCategory(12);
        }
        refreshView();
    }

    public void refreshView() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Once owned, the button shows OK text and the price row is hidden. Otherwise the text is
        // blank so only the diamond and price show.
        if (profile.userData.swman.bigSword) {
            okButton.setText(GameUtils.getText("text_ok"));
            diamondRow.setVisible(false);
        } else {
            okButton.setText("");
            diamondRow.setVisible(true);
            diamondLabel.setText(" " + item.value.get());
        }
    }

    @Override
    protected void result(Object obj) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Once owned, result returns before spending, so pressing again never charges twice.
        if(profile.userData.swman.bigSword)
            return;

        // The cost is the item's current value, and the returned boolean tells whether the spend
        // went through.
        boolean bought = profile.userData.spendPinkDiamondOn(
                item.value.get(), 10);
        if (bought) {
            profile.userData.swman.bigSword = true;
            profile.userData.swman.showSword = true;
            // Battle stats are reloaded only after both flags are set, so the load sees the
            // purchase.
            ServiceLocator.get().getInstance(BattleStats.class).load();
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
            // These are the same two events, with no payload, that GemSpiritDialog posts after a
            // successful diamond purchase.
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        } else {
            // When there are not enough pink diamonds, the router opens the pink-diamond purchase
            // screen instead.
            owner.showPinkDiamondPurchase();
        }
    }
}
