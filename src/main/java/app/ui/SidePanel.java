/*
 * A two-cell Table: a scrolling pane of item rows and a clickable handle. The handle never moves
 * the panel itself. It asks the HomeTopBar to show or hide it, choosing by the expanded flag,
 * which changes only through setExpanded. refresh() rebuilds the rows from the saved chapters of
 * the top bar's current chapter type, so it must be called again after that type or the item
 * counts change.
 */
package app.ui;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.ItemTable;
import app.dialog.Assets;
import app.endless.HomeTopBar;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

/**
 * Side panel of the home screen: the boss items held for the chapters of the selected chapter
 * type, one row per chapter with the item's icon, the chapter name and the count. The handle on
 * the right edge slides the panel in and out through the top bar; collapsed, only the handle
 * stays on screen.
 */
public class SidePanel extends Table {
    HomeTopBar topBar;
    Table rows;
    Image arrow;
    /**
     * Starts false, so the first click on the handle asks the top bar to show the panel.
     */
    boolean expanded;

    public SidePanel(HomeTopBar topBar) {
        this.topBar = topBar;
        buildLayout();
    }

    private void buildLayout() {
        Table content = new Table();
        content.setBackground(Assets.getDrawable("side_panel_bg"));
        rows = new Table();
        rows.top();
        // Each row takes the full width and a fixed 60-unit height, with 6 units below it.
        rows.defaults().expandX().fillX().height(60).padBottom(6);
        ScrollPane scroll = new ScrollPane(rows);
        // Horizontal scrolling is off and vertical is on, so long lists scroll while rows keep the
        // pane's width.
        scroll.setScrollingDisabled(true, false);
        content.add(scroll).expand().fill().pad(10);

        Table handle = new Table();
        handle.add(arrow = new Image(Assets.getDrawable("side_panel_arrow"), Scaling.fit)).size(40);
        // A centred origin on the 40 by 40 arrow makes setRotation turn it in place.
        arrow.setOrigin(20, 20);
        handle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                // Only chooses which top-bar call to make; expanded itself changes only when
                // setExpanded is called.
                if (expanded) {
                    topBar.hideSidePanel();
                } else {
                    topBar.showSidePanel();
                }
            }
        });

        // 325 wide in all: the top bar moves the panel 265 units left to collapse it, which leaves
        // the 60-unit handle on screen.
        add(content).width(265).expandY().fillY();
        add(handle).width(60).expandY().fillY();
    }

    /**
     * The handle's arrow points left (slide in) while expanded and right (slide out) while
     * collapsed.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        arrow.setRotation(expanded ? 180 : 0);
    }

    public void refresh() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        int type = topBar.getChapterType();
        // Rows are rebuilt from scratch each time, so calling refresh again never duplicates
        // entries.
        rows.clearChildren();
        // Rows follow the iteration order of the map that getChaptersById returns.
        for (ChapterTable.Chapter chapter : save.chapters.getChaptersById().values()) {
            if (chapter.type != type) {
                continue;
            }
            int count = save.userData.getItemCount(chapter.bossItem);
            // Chapters with a boss item count of zero or less get no row, so a type with no items
            // shows an empty list.
            if (count <= 0) {
                continue;
            }
            // item is used without a null check, so every listed chapter's bossItem must exist in
            // the item table.
            ItemTable.Item item = save.items.get(chapter.bossItem);
            Table row = new Table();
            row.add(new Image(Assets.getDrawable(item.spriteName), Scaling.fit)).size(48).padRight(8);
            Label name = new Label(GameUtils.getText(chapter.name), assets.getLabelStyle());
            name.setFontScale(0.7f);
            name.setEllipsis(true);
            row.add(name).expandX().fillX().left();
            // A count of 3 shows as x3.
            Label countLabel = new Label("x" + count, assets.getLabelStyle());
            countLabel.setFontScale(0.7f);
            row.add(countLabel).padLeft(6);
            rows.add(row);
            rows.row();
        }
    }
}
