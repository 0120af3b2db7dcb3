/*
 * Builds, once at construction, a single row with a fitted 120-pixel icon beside a wrapping,
 * left-aligned description 380 wide. setItem then fills the icon, the description and the dialog
 * title from one item's sprite name and text keys. Calling setItem again overwrites everything the
 * previous item showed.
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
import app.data.ItemTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * An item's picture, name and description.
 */
public class ItemInfoDialog extends BaseDialog {
    DialogRouter game;
    Image icon;
    Label descLabel;
    ItemTable.Item item;

    public ItemInfoDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        table.defaults().space(20);
        icon = new Image();
        // Scaling.fit keeps the sprite's aspect ratio inside the 120 by 120 cell.
        icon.setScaling(Scaling.fit);
        table.add(icon).size(120);
        descLabel = new Label("", ga.getLabelStyle());
        descLabel.setWrap(true);
        descLabel.setFontScale(0.8f);
        descLabel.setColor(Color.valueOf("474745"));
        descLabel.setAlignment(Align.left);
        table.add(descLabel).width(380);

        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(620, 340);
    }

    /**
     * The item must be non-null, since its spriteName, desc and name are read at once. desc and
     * name are text keys looked up through GameUtils.getText, not shown as they stand.
     */
    public void setItem(ItemTable.Item item) {
        this.item = item;
        icon.setDrawable(Assets.getDrawable(item.spriteName));
        descLabel.setText(GameUtils.getText(item.desc));
        setTitle(GameUtils.getText(item.name));
    }
}
