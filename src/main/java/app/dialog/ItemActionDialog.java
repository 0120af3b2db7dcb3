/*
 * setItem fills the picture, name and owned count of one item and keeps the item in a field; the
 * layout and a single ok button are set up once in the constructor.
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
 * An item the player holds: its picture, name and the count owned.
 */
public class ItemActionDialog extends BaseDialog {
    DialogRouter game;
    Image icon;
    Label nameLabel;
    Label countLabel;
    ItemTable.Item item;

    public ItemActionDialog(DialogRouter game) {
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
        // fit keeps the picture's aspect ratio inside the 120-unit cell.
        icon.setScaling(Scaling.fit);
        table.add(icon).size(120);
        table.row();
        table.add(nameLabel = new Label("", style));
        table.row();
        table.add(countLabel = new Label("", style));

        setContent(table, 80, 40, 10, 40);
        removeButtons(false, true);
        // The ok button gets its label after the button set has been changed.
        okButton.setText(GameUtils.getText("text_ok"));
        setPrefSize(480, 400);
        setTitle(GameUtils.getText("text_my_tips"));
    }

    public void setItem(ItemTable.Item item) {
        this.item = item;
        icon.setDrawable(Assets.getDrawable(item.spriteName));
        nameLabel.setText(GameUtils.getText(item.name));
        // The count is read once when setItem runs, so it does not change while the dialog stays
        // open.
        int count = ServiceLocator.get().getInstance(SaveProfile.class).userData.getItemCount(item.id);
        countLabel.setText(GameUtils.getText("text_owned") + " x" + count);
    }
}
