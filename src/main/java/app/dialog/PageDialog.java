/*
 * Shows one of PAGE_COUNT help pages at a time: its text comes from text_page_ plus the page
 * number, with a counter such as 2/5 below it. The dialog's ok and no buttons are relabeled < and
 * > and both feed pageListener, which moves the page and redraws. page holds 0 until setPage is
 * called, so callers call setPage before refresh.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * Numbered pages of text ("text_page_1", "text_page_2" ...), turned with the two buttons.
 */
public class PageDialog extends BaseDialog {
    static final int PAGE_COUNT = 5;
    DialogRouter game;
    Label textLabel;
    Label numberLabel;
    int page;

    public PageDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        Table table = new Table();
        textLabel = new Label("", style);
        textLabel.setWrap(true);
        textLabel.setFontScale(0.8f);
        textLabel.setAlignment(Align.topLeft);
        table.add(textLabel).width(600).expand().fill();
        table.row();
        table.add(numberLabel = new Label("", style)).padTop(10);

        setContent(table, 80, 40, 10, 40);
        okButton.setText("<");
        noButton.setText(">");
        okButton.addListener(pageListener);
        noButton.addListener(pageListener);
        setPrefSize(700, 500);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * buildUi attaches it to both buttons.
     */
    ClickListener pageListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The < button (okButton) steps back and the > button steps forward. setPage clamps
            // the result, so a step never leaves the range 1 to PAGE_COUNT.
            setPage(event.getListenerActor() == okButton ? page - 1 : page + 1);
            refresh();
        }
    };

    @Override
    protected void result(Object object) {
        // Turning a page keeps the dialog open.
        cancel();
    }

    public void setPage(int page) {
        // Clamps into 1 to PAGE_COUNT: 0 becomes 1, 7 becomes 5 and 3 stays 3.
        this.page = Math.max(1, Math.min(PAGE_COUNT, page));
    }

    public void refresh() {
        textLabel.setText(GameUtils.getText("text_page_" + page));
        numberLabel.setText(page + "/" + PAGE_COUNT);
        // Disabling the buttons at the ends leaves the first page with only > and the last page
        // with only <.
        okButton.setDisabled(page <= 1);
        noButton.setDisabled(page >= PAGE_COUNT);
        setTitle(GameUtils.getText("text_help"));
    }
}
