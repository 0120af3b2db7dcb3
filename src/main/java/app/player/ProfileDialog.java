/*
 * Builds a two-column table inside a BaseDialog: each row has a fixed caption and a value label
 * beside it. The constructor builds the layout once, with empty values. refresh reads the saved
 * profile's player data and fills in the value labels. It must therefore run after construction,
 * and again whenever the shown values should update.
 */
package app.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.dialog.BaseDialog;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.PlayerData2;

/**
 * The player's profile: hero name and level, prestige, dragons owned and badges won.
 */
public class ProfileDialog extends BaseDialog {
    DialogRouter game;
    Label nameLabel;
    Label levelLabel;
    Label prestigeLabel;
    Label dragonsLabel;
    Label badgesLabel;

    public ProfileDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        Table table = new Table();
        // By default, cells are spaced 8 apart and left-aligned; value cells override this to
        // align right.
        table.defaults().space(8).left();
        nameLabel = addRow(table, "text_hero_name", style);
        levelLabel = addRow(table, "text_hero_level", style);
        prestigeLabel = addRow(table, "text_hero_prestige", style);
        dragonsLabel = addRow(table, "text_choose_dragon", style);
        badgesLabel = addRow(table, "text_badge", style);
        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(600, 420);
        setTitle(GameUtils.getText("text_hero_name"));
    }

    /**
     * Adds a caption from the text key and an empty value label, then closes the row. It returns
     * the value label so that refresh can set it.
     */
    private Label addRow(Table table, String key, Label.LabelStyle style) {
        table.add(new Label(GameUtils.getText(key), style));
        Label value = new Label("", style);
        table.add(value).expandX().right();
        table.row();
        return value;
    }

    public void refresh() {
        PlayerData2 userData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
        // A null hero name is shown as empty text.
        nameLabel.setText(userData.heroName == null ? "" : userData.heroName);
        levelLabel.setText(String.valueOf(userData.swman.getLevel()));
        prestigeLabel.setText(String.valueOf(userData.swman.getPrestige()));
        // These rows show the sizes of the dragon and badge collections, not levels.
        dragonsLabel.setText(String.valueOf(userData.dragons.size));
        badgesLabel.setText(String.valueOf(userData.badges.size));
    }
}
