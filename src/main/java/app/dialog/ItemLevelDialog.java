/*
 * Shows one item at one level in a fixed layout built at construction. The icon and the name each
 * span both columns, and the level and the owned count share the last row. Callers store the pair
 * with setup and then call refresh, which reads the item's text and the owned count from the save
 * profile at that moment.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.ItemTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;

/**
 * An item at a given level: its picture and name, the level and the count owned.
 */
public class ItemLevelDialog extends BaseDialog {
    DialogRouter game;
    Image icon;
    Label nameLabel;
    Label levelLabel;
    Label countLabel;
    ItemTable.Item item;
    int level;

    public ItemLevelDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        // A copy of the shared label style, so setting its font color here leaves the style held
        // by GameAssets unchanged.
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        Table table = new Table();
        table.defaults().space(10);
        icon = new Image();
        icon.setScaling(Scaling.fit);
        table.add(icon).size(120).colspan(2);
        table.row();
        table.add(nameLabel = new Label("", style)).colspan(2);
        table.row();
        table.add(levelLabel = new Label("", style));
        table.add(countLabel = new Label("", style));

        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(480, 420);
        setTitle(GameUtils.getText("text_level"));
    }

    public void setup(ItemTable.Item item, int level) {
        this.item = item;
        this.level = level;
    }

    /**
     * Needs setup first, because item is dereferenced here. The owned count is read fresh on each
     * call, so calling refresh again after the save changes shows the new count. For example,
     * level 3 with 12 owned shows the tip_lv text for 3 and the text_owned label followed by x12.
     */
    public void refresh() {
        icon.setDrawable(Assets.getDrawable(item.spriteName));
        nameLabel.setText(GameUtils.getText(item.name));
        levelLabel.setText(GameUtils.formatText("tip_lv", level));
        int count = ServiceLocator.get().getInstance(SaveProfile.class).userData.getItemCount(item.id);
        countLabel.setText(GameUtils.getText("text_owned") + " x" + count);
    }
}
