/*
 * Builds a two-column table of captions and values at construction, one row for each statistic.
 * refresh then fills the values from the save profile's PlayerData2. Values are read only in
 * refresh, so it must be called whenever current numbers are wanted.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.PlayerData2;

/**
 * Play statistics of the save: hero level, prestige, reincarnations, battles fought and play time.
 */
public class StatsDialog extends BaseDialog {
    DialogRouter game;
    Label levelLabel;
    Label prestigeLabel;
    Label reincarnationLabel;
    Label battlesLabel;
    Label timeLabel;

    public StatsDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");

        Table table = new Table();
        table.defaults().space(8).left();
        levelLabel = addRow(table, "text_hero_level", style);
        prestigeLabel = addRow(table, "text_stat_prestige", style);
        reincarnationLabel = addRow(table, "text_stat_reincarnation", style);
        battlesLabel = addRow(table, "text_stat_battles", style);
        timeLabel = addRow(table, "text_time", style);

        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(600, 420);
        setTitle(GameUtils.getText("text_hero_stat_data"));
    }

    /**
     * Adds a caption from the text key on the left and an empty value label pushed to the right
     * edge. It then ends the row and returns the value label so refresh can set it.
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
        // The hero level comes from userData.swman; the other counts come straight from fields or
        // getters of the save data.
        levelLabel.setText(String.valueOf(userData.swman.getLevel()));
        prestigeLabel.setText(String.valueOf(userData.prestigeCount));
        reincarnationLabel.setText(String.valueOf(userData.getReincarnationCount()));
        battlesLabel.setText(String.valueOf(userData.battles));
        // gameTime is in seconds.
        int sec = (int) userData.gameTime;
        // The int cast drops any fraction of a second. The rest is split into hours, minutes and
        // seconds, with minutes and seconds zero-padded: 3725 gives 1:02:05. Hours are neither
        // padded nor capped, so 90000 gives 25:00:00.
        timeLabel.setText(String.format("%d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60));
    }
}
