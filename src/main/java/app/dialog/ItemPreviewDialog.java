/*
 * Shows a store item in a single column: a fitted 140-pixel icon over its name over its price. The
 * fixed preview title is set at construction. setItem fills all three rows from the StoreItem at
 * once, so no separate refresh step is needed.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.StoreTable.StoreItem;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * Look at a store item before buying it: its icon, name and price.
 */
public class ItemPreviewDialog extends BaseDialog {
    DialogRouter game;
    Image icon;
    Label nameLabel;
    Label priceLabel;
    StoreItem item;

    public ItemPreviewDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        Table table = new Table();
        table.defaults().space(10);
        icon = new Image();
        icon.setScaling(Scaling.fit);
        table.add(icon).size(140);
        table.row();
        table.add(nameLabel = new Label("", style));
        table.row();
        table.add(priceLabel = new Label("", style));

        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(480, 420);
        setTitle(GameUtils.getText("text_preview"));
    }

    public void setItem(StoreItem item) {
        this.item = item;
        icon.setDrawable(Assets.getDrawable(item.icon));
        nameLabel.setText(GameUtils.getText(item.name));
        // The price is whatever item.value.get() returns, turned into text with String.valueOf,
        // with no symbol or formatting added. The icon and name come from the item's icon name and
        // text key.
        priceLabel.setText(String.valueOf(item.value.get()));
    }
}
