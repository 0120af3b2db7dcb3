/*
 * Shows a reward panel for one of two badges, courage or wealth, as an image above up to two
 * wrapped paragraphs. buildLayout creates the widgets once, with the courage art as the starting
 * image. showBadge then swaps the image and text for the chosen badge before the dialog is
 * displayed.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class BadgeRewardDialog extends BaseDialog {
    Image badgeImage;
    Label descLabel1, descLabel2;

    private DialogRouter host;

    public BadgeRewardDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();

        Table descTable = new Table();
        descTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));
        descTable.defaults().space(20);

        // The image path is itself fetched through the text lookup, so the artwork comes from a
        // localized key.
        descTable.add(badgeImage = new Image(Assets.getDrawable(GameUtils.getText("img_badge_courage")))).left().padLeft(10);
        descTable.row();
        // A fixed cell width of 500 gives the wrapping label a width to break lines at.
        descTable.add(descLabel1 = new Label("", GameAssets.getLabelStyle())).width(500);
        descLabel1.setFontScale(0.8f);
        descLabel1.setAlignment(Align.topLeft);
        descLabel1.setWrap(true);
        descTable.row();
        descTable.add(descLabel2 = new Label("", GameAssets.getLabelStyle())).width(500);
        descLabel2.setFontScale(0.8f);
        descLabel2.setAlignment(Align.topLeft);
        descLabel2.setWrap(true);
        descTable.row();
        // The panel is fixed at 580 by 250 inside the 600 by 300 preferred dialog size.
        content.add(descTable).size(580, 250);

        removeButtons(false, true);
        setContent(content, 80, 40,10, 40);
        setPrefSize(600, 300);
    }

    /**
     * courage true fills both paragraphs with the courage text; false shows the wealth image with
     * one paragraph and hides the second.
     */
    public void showBadge(boolean courage) {
        if (courage) {
            badgeImage.setDrawable(Assets.getDrawable(GameUtils.getText("img_badge_courage")));
            descLabel1.setText(GameUtils.getText("badge_courage1"));
            descLabel2.setText(GameUtils.getText("badge_courage2"));
            // Visibility is set again here because an earlier wealth call may have hidden the
            // second label.
            descLabel2.setVisible(true);
        }  else {
            badgeImage.setDrawable(Assets.getDrawable(GameUtils.getText("img_badge_rich")));
            descLabel1.setText(GameUtils.getText("badge_wealth"));
            descLabel2.setVisible(false);
        }
    }
}
