/*
 * Two stacked labels, chapter name over stage number, under the level title set at construction.
 * setStage stores the number and fills both labels, reading the chapter from the BattleHero
 * service at that moment.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game3.BattleHero;

/**
 * The stage about to be played: the current chapter's name and the stage number.
 */
public class StageDialog extends BaseDialog {
    DialogRouter game;
    Label chapterLabel;
    Label stageLabel;
    int stage;

    public StageDialog(DialogRouter game) {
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
        table.add(chapterLabel = new Label("", style));
        table.row();
        table.add(stageLabel = new Label("", style));
        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(480, 300);
        setTitle(GameUtils.getText("text_level"));
    }

    public void setStage(int stage) {
        this.stage = stage;
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // hero and hero.chapter must be non-null here. A chapter with a null name shows an empty
        // line instead of a looked-up text.
        chapterLabel.setText(hero.chapter.name == null ? "" : GameUtils.getText(hero.chapter.name));
        // The stage number is shown through the tip_lv format, the same one ItemLevelDialog uses
        // for item levels.
        stageLabel.setText(GameUtils.formatText("tip_lv", stage));
    }
}
