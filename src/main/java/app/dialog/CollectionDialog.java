/*
 * refresh rebuilds the grid from scratch on each call. It takes the ids from the player's item
 * record, sorts them, skips ids missing from the item table and, unless empty items are shown,
 * those with a count of 0 or less, then lays the rest out five to a row. setMode only takes effect
 * on the next refresh.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.bounds.ProtectedInt;
import app.core.ServiceLocator;
import app.data.ItemTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.PlayerData2;

/**
 * The items collected so far, each with its picture and count. With the mode on, items whose
 * count has dropped to 0 are listed too.
 */
public class CollectionDialog extends BaseDialog {
    DialogRouter game;
    Table grid;
    boolean showEmpty;

    public CollectionDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        grid = new Table();
        grid.defaults().space(10).size(120, 140);
        ScrollPane scroll = new ScrollPane(grid);
        // Only vertical scrolling is allowed, so rows stay within the dialog's width.
        scroll.setScrollingDisabled(true, false);
        setContent(scroll, 80, 40, 10, 40);
        resetButtons();
        setPrefSize(760, 560);
        setTitle(GameUtils.getText("text_fragment_collect"));
    }

    public void setMode(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void refresh() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 userData = profile.userData;
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        IntArray ids = new IntArray();
        // The ids are copied out and sorted because IntMap iteration order is not fixed; this
        // keeps the grid order stable from one refresh to the next.
        for (IntMap.Entry<ProtectedInt> entry : userData.items.entries()) {
            ids.add(entry.key);
        }
        ids.sort();
        // Old cells are removed first, so repeated refreshes do not pile up.
        grid.clearChildren();
        int column = 0;
        for (int i = 0; i < ids.size; i++) {
            ItemTable.Item item = profile.items.get(ids.get(i));
            int count = userData.getItemCount(ids.get(i));
            if (item == null || (count <= 0 && !showEmpty)) continue;
            Table cell = new Table();
            Image icon = new Image(Assets.getDrawable(item.spriteName), Scaling.fit);
            cell.add(icon).size(90);
            cell.row();
            cell.add(new Label("x" + count, style));
            grid.add(cell);
            // column counts only the cells actually added, so skipped items leave no gaps; the
            // 5th, 10th and later multiples end a row.
            if (++column % 5 == 0) {
                grid.row();
            }
        }
    }
}
