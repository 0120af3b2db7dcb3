/*
 * Shows a fixed help dialog with four localized tip texts stacked one per row under a localized
 * title. The constructor passes the router's skin to the base dialog, keeps the router, and lays
 * out the content once; nothing changes afterwards.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.battle.GameUtils;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.core.ServiceLocator;

/// 龙珠说明
public class GemDetailDialog extends BaseDialog {

    DialogRouter host;

    public GemDetailDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    /**
     * Every tip gets the same look: the shared label style tinted with the shadow color, wrapped,
     * aligned top-left and drawn at 70 percent font size.
     */
    private Label createTipLabel(String s) {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Label label = new Label(s, assets.getLabelStyle());
        label.setColor(GameData.shadowColor);
        label.setWrap(true);
        label.setAlignment(Align.topLeft);
        label.setFontScale(0.7f);
        return label;
    }

    private void buildUi() {

        Table content = new Table();
        // Wrapped labels need a fixed width, so every row gets 640 wide with 10 spacing; only the
        // last row adds 10 of extra bottom padding.
        content.defaults().width(640).space(10);

        content.add(createTipLabel(GameUtils.getText("tip_gem1")));
        content.row();
        content.add(createTipLabel(GameUtils.getText("tip_gem2")));
        content.row();
        content.add(createTipLabel(GameUtils.getText("tip_gem3")));
        content.row();
        content.add(createTipLabel(GameUtils.getText("tip_gem4"))).padBottom(10);
        content.row();

        setContent(content, 100, 40, 20, 40);
        removeButtons(false, true);
        setTitle(GameUtils.getText("text_gem_detail"));
    }
}
