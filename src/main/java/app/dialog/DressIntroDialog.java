/*
 * Builds a static help panel: four localized description paragraphs, each a wrapped and top-left
 * aligned label at 0.8 font scale, are stacked in a table with cells 640 wide. The table becomes
 * the dialog body under a localized title. Everything is built once, in the constructor.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.battle.GameUtils;
import app.core.ServiceLocator;

/**
 * 装扮说明
 */
public class DressIntroDialog extends BaseDialog {
    /**
     * Kept from the constructor argument but not read anywhere in this class.
     */
    DialogRouter host;

    public DressIntroDialog(DialogRouter DialogRouter) {
        super(DialogRouter.getSkin());
        this.host = DialogRouter;
        buildUi();
    }

    /**
     * Wrapping only has an effect because the table defaults give every cell a fixed 640 width for
     * the text to break against.
     */
    private Label createDescLabel(String text) {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Label label = new Label(text, assets.getLabelStyle());
        label.setColor(GameData.shadowColor);
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        label.setFontScale(0.8f);
        return label;
    }

    private void buildUi() {
        Table table = new Table();
        table.defaults().width(640).space(10);
        table.add(createDescLabel(GameUtils.getText("tip_dress_desc1")));
        table.row();
        table.add(createDescLabel(GameUtils.getText("tip_dress_desc2")));
        table.row();
        table.add(createDescLabel(GameUtils.getText("tip_dress_desc3")));
        table.row();
        // Only the last paragraph gets extra bottom padding, which separates the text block from
        // the dialog's lower edge.
        table.add(createDescLabel(GameUtils.getText("tip_dress_desc4"))).padBottom(10);
        table.row();
        setContent(table, 100, 40, 20, 40);
        removeButtons(false, true);
        setTitle(GameUtils.getText("tip_dress_introduce"));
    }
}
