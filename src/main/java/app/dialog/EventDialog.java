/*
 * refresh is needed to show anything: it reads the remaining time from the profile, shows it or
 * the over text, and enables confirm only while time is left. result sends a confirmation on to
 * the router.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;

/**
 * The time-limited gift box event: what is left of its time; confirming opens the gift box.
 * refresh() runs again after each purchase ends (event 1067).
 */
public class EventDialog extends BaseDialog {
    DialogRouter game;
    Label textLabel;
    Label timeLabel;

    public EventDialog(DialogRouter game) {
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
        textLabel = new Label(GameUtils.getText("tip_giftbox_event"), style);
        textLabel.setWrap(true);
        textLabel.setFontScale(0.8f);
        textLabel.setAlignment(Align.center);
        table.add(textLabel).width(440);
        table.row();
        table.add(timeLabel = new Label("", style));
        setContent(table, 80, 40, 10, 40);
        setPrefSize(540, 340);
        setTitle(GameUtils.getText("text_super_value_bundle"));
    }

    public void refresh() {
        // giftboxTime is the event's remaining time in seconds.
        int sec = (int) ServiceLocator.get().getInstance(SaveProfile.class).userData.giftboxTime;
        if (sec > 0) {
            // For example 3725 seconds gives 1, then 125 / 60 = 2, then 5, shown as 1:02:05; hours
            // do not wrap at 24, so 90000 shows 25:00:00.
            timeLabel.setText(String.format("%d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60));
        } else {
            timeLabel.setText(GameUtils.getText("tip_event_over"));
        }
        // The label is a snapshot and does not count down by itself; it changes only when refresh
        // runs again.
        okButton.setDisabled(sec <= 0);
    }

    @Override
    protected void result(Object object) {
        // Only the ok result opens the gift box; any other result does nothing here.
        if ("ok".equals(object)) {
            game.showGiftBox();
        }
    }
}
