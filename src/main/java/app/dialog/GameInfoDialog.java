/*
 * Builds a read-only dialog that lists device and build details, the player's total play time and
 * the current language index. The constructor lays out every label once through buildUi(). The
 * play-time label starts empty and gets its text only when refresh() runs. refresh() also re-reads
 * the language index, so refresh() should be called each time before the dialog is shown.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.game3.PlayerData2;

public class GameInfoDialog extends BaseDialog {
    Label gameTimeLabel;
    Label languageLabel;
    private DialogRouter game;

    public GameInfoDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        final GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        // A copy of the shared label style is made, so that changing its font colour below leaves
        // the style returned by GameAssets untouched for other labels.
        final Label.LabelStyle labelStyle = new Label.LabelStyle(res.getLabelStyle());
        final Table cont = new Table();

        labelStyle.fontColor = Color.valueOf("474745");
        Table infoTable = new Table();
        // Every cell defaults to right alignment, so the name labels sit against the value column.
        // Value cells override this with left().
        infoTable.defaults().space(5).expandX().right();

        infoTable.add(new Label("UUID:", labelStyle));
        // The first two rows span their value across four columns, so it fills the five-column
        // grid that the paired rows below define.
        infoTable.add(new Label(GameUtils.getDeviceId(), labelStyle)).left().colspan(4).padLeft(8);
        infoTable.row();
        infoTable.add(new Label("Game time:", labelStyle));
        gameTimeLabel = new Label("", labelStyle);
        infoTable.add(gameTimeLabel).left().colspan(4).padLeft(8);
        infoTable.row();

        infoTable.add(new Label("Version name:", labelStyle));
        infoTable.add(new Label(GameConfig.versionName, labelStyle)).left().padLeft(8);
        // An empty spacer cell keeps each paired row on five columns: name, value, spacer, name,
        // value.
        infoTable.add();
        infoTable.add(new Label("Version code:", labelStyle));
        infoTable.add(new Label(String.valueOf(GameConfig.buildNumber), labelStyle)).left().padLeft(8);
        infoTable.row();
        infoTable.add(new Label("Channel ID:", labelStyle));
        infoTable.add(new Label(GameConfig.channelId, labelStyle)).left().padLeft(8);
        infoTable.add();
        infoTable.add(new Label("Pay type:", labelStyle));
        // The "Pay type" row shows paymentType and the "Pay SDK" row shows featureE.
        infoTable.add(new Label(String.valueOf(GameConfig.paymentType), labelStyle)).left().padLeft(8);
        infoTable.row();
        infoTable.add(new Label("Pay SDK:", labelStyle));
        infoTable.add(new Label(String.valueOf(GameConfig.featureE), labelStyle)).left().padLeft(8);
        infoTable.add();
        infoTable.add(new Label("Launguage:", labelStyle));
        languageLabel = new Label(String.valueOf(GameUtils.getLanguageIndex()), labelStyle);
        infoTable.add(languageLabel).left().padLeft(8);

        cont.add(infoTable).expand().fill();
        setContent(cont, 60, 40, 10, 40);
        setPrefSize(880, 400);
        resetButtons();
        setTitle("Game Information");
    }

    public void refresh() {
        final PlayerData2 userData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
        // Play time is truncated to whole seconds and split by division and remainder. For
        // example, 90061 s gives 1 day, then 3661 % 86400 / 3600 = 1 hour, then 61 / 60 = 1
        // minute, then 1 second, shown as "1D 1H 1M 1S".
        int sec = (int) userData.gameTime;
        int day = sec / (24 * 3600);
        int hour = (sec % (24 * 3600)) / 3600;
        int minute = (sec % (3600)) / 60;
        int second = sec % 60;
        String s = String.format("%dD %dH %dM %dS", day, hour, minute, second);
        gameTimeLabel.setText(s);
        // The language index is read again here, so a language change made after the dialog was
        // built shows up.
        languageLabel.setText(String.valueOf(GameUtils.getLanguageIndex()));
    }

}
