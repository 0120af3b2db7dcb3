/*
 * Lays out a 100-pixel icon pinned to the top beside a left-aligned column of name, wrapping
 * description and progress. setQuest fills it from the achievement entry and from that quest's
 * StageProgress in the save. hide hands control back to the scene manager once the dialog closes.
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
import app.data.AchievementTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.StageProgress;

/**
 * One quest (achievement): its icon, name, description and how far the player has come. The
 * router pauses the game while it shows; closing it resumes the game.
 */
public class QuestDialog extends BaseDialog {
    DialogRouter game;
    Image icon;
    Label nameLabel;
    Label descLabel;
    Label progressLabel;
    AchievementTable.Achievement quest;

    public QuestDialog(DialogRouter game) {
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
        table.add(icon).size(100).top();
        Table text = new Table();
        text.defaults().left();
        text.add(nameLabel = new Label("", style));
        text.row();
        descLabel = new Label("", style);
        descLabel.setWrap(true);
        descLabel.setFontScale(0.8f);
        descLabel.setAlignment(Align.left);
        text.add(descLabel).width(360);
        text.row();
        text.add(progressLabel = new Label("", style));
        table.add(text);
        setContent(table, 80, 40, 10, 40);
        removeButtons(false, true);
        setPrefSize(600, 340);
    }

    /**
     * Reads the save at call time, so the progress shown is current only as of this call. A quest
     * with no saved progress shows 0 against its first target.
     */
    public void setQuest(AchievementTable.Achievement quest) {
        this.quest = quest;
        icon.setDrawable(Assets.getDrawable(quest.icon));
        nameLabel.setText(GameUtils.getText(quest.name));
        descLabel.setText(GameUtils.getText(quest.desc));
        StageProgress progress = ServiceLocator.get().getInstance(SaveProfile.class).userData.achievements.get(quest.id);
        long value = progress == null ? 0 : progress.currentValue();
        // The step is clamped to the last target index so a finished quest never reads past the
        // array. For example, with targets {10, 50, 100} and step 5, index 2 is used and the label
        // reads value/100.
        int step = progress == null ? 0 : Math.min(progress.step, quest.target.length - 1);
        progressLabel.setText(value + "/" + quest.target[step]);
        // The quest name appears both as the title and in the name label.
        setTitle(GameUtils.getText(quest.name));
    }

    @Override
    public void hide() {
        // The base hide runs first, then the scene manager resumes. This happens on every hide,
        // however the dialog was closed.
        super.hide();
        game.getApp().getSceneManager().resume();
    }
}
