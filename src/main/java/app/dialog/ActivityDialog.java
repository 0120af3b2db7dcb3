/*
 * Lays out a wrapped message above a right-aligned date once in the constructor; setActivity can
 * be called again to reuse the same dialog for another record.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game3.ActivityRecord;

/**
 * A server activity record: its first text as the title, its second as the message, and its date.
 */
public class ActivityDialog extends BaseDialog {
    DialogRouter game;
    Label textLabel;
    Label dateLabel;

    public ActivityDialog(DialogRouter game) {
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
        textLabel = new Label("", style);
        // Wrapping with the fixed cell width of 520 breaks long messages onto new lines instead of
        // widening the dialog.
        textLabel.setWrap(true);
        textLabel.setFontScale(0.8f);
        textLabel.setAlignment(Align.topLeft);
        table.add(textLabel).width(520);
        table.row();
        table.add(dateLabel = new Label("", style)).right();
        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(620, 380);
    }

    public void setActivity(ActivityRecord activity) {
        setTitle(activity.paramStr1);
        textLabel.setText(activity.paramStr2);
        // time is read as milliseconds since the epoch, which Date requires, and the date is
        // formatted in the device's default time zone.
        dateLabel.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(activity.time)));
    }
}
