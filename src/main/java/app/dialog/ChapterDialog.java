/*
 * Builds the labels once; setChapter reads the chapter definition and the player's progress from
 * the save profile and fills in the title, type, stage count and stars.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.ChapterProgress;

/**
 * A chapter: its name, its type, the number of stages and the stars won in it.
 */
public class ChapterDialog extends BaseDialog {
    DialogRouter game;
    Label typeLabel;
    Label stagesLabel;
    Label starsLabel;

    public ChapterDialog(DialogRouter game) {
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
        table.add(typeLabel = new Label("", style));
        table.row();
        table.add(stagesLabel = new Label("", style));
        table.row();
        table.add(starsLabel = new Label("", style));
        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(480, 340);
    }

    public void setChapter(int chapterId) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // chapterId must name a loaded chapter, because chapter is used below without a null
        // check.
        ChapterTable.Chapter chapter = profile.chapters.get(chapterId);
        setTitle(GameUtils.getText(chapter.name));
        // Types 1, 2 and 6 are the normal, elder and challenge chapters.
        String typeKey = chapter.type == 2 ? "text_chapter_type_elder"
                : chapter.type == 6 ? "text_chapter_type_challenge" : "text_chapter_type_normal";
        // Every type other than 2 and 6 falls through to the normal text, not only type 1.
        typeLabel.setText(GameUtils.getText(typeKey));
        // The stage count is the number of boss ids, or 0 when there are none; for example five
        // ids show the level text followed by 5.
        int stages = chapter.bossIds == null ? 0 : chapter.bossIds.length;
        stagesLabel.setText(GameUtils.getText("text_level") + " " + stages);
        ChapterProgress progress = profile.userData.getResult(chapterId);
        // A chapter with no recorded progress shows 0 stars.
        int stars = progress == null ? 0 : progress.totalStars();
        starsLabel.setText("\u2605 " + stars);
    }
}
