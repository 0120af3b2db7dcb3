/*
 * Lists every gem the player holds as a grid of GemCell widgets inside a scroll pane, ordered by
 * score with the highest first. refresh copies the gems out of GemForge, sorts them, binds them to
 * cells in order and unbinds the cells left over. Gems beyond the number of cells are not shown.
 * Clicking a cell passes its gem, or null for an empty cell, to the owning ForgePanel at position
 * 1, then highlights the cell and shows the gem's details. highlight keeps at most one cell
 * selected.
 */
package app.gem.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.hit.Hittable;

import app.bounds.UiUtils;

import app.core.EventBus;
import app.core.ServiceLocator;

import app.data.DropTable.DropEntry;

import app.game2.GameAssets;
import app.game2.SaveProfile;

import app.battle.GameUtils;

import app.game3.GemForge;
import app.game3.GemForge.Gem;

import app.ui4.Grid;

import java.util.Comparator;

public class GemInventoryPanel extends Table {

    Array<Gem> items = new Array();
    Grid gridView;
    Label titleLabel;
    /**
     * Orders by score, highest first; for example, scores 7, 3 and 9 sort to 9, 7, 3. Comparing
     * explicitly avoids narrowing a long difference to an int.
     */
    Comparator<Gem> newestFirst = new Comparator<Gem>() {
        @Override
        public int compare(Gem o1, Gem o2) {
            long s1 = o1.score;
            long s2 = o2.score;
            if (s1 > s2)
                return -1;
            if (s1 < s2) {
                return 1;
            }
            return 0;
        }
    };
    ClickListener cellClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A cell's gem comes from its user object, which bind sets and unbind clears to null.
            GemCell cell = (GemCell) event.getListenerActor();
            Gem item = (Gem) cell.getUserObject();
            // An empty cell still passes null to addGemAt and onInventorySelection; only the
            // highlight and detail steps depend on a gem.
            owner.addGemAt(item, 1);
            owner.onInventorySelection();
            if (item != null) {
                highlight(cell);
                owner.showGemDetail(item);
                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                // Posts event 1033 on the event bus with the clicked cell as the payload.
                eventBus.post(1033, cell);
            } else {
                highlight(null);
            }
        }
    };
    ForgePanel owner;
    ScrollPane scrollPane;

    public GemInventoryPanel(ForgePanel owner) {
        this.owner = owner;
        build();
    }

    private void build() {

        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();

        this.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg2")));

        titleLabel = new Label(GameUtils.getText("text_gem_inventory"), assets.getLabelStyle());
        this.add(titleLabel).center().height(35);
        titleLabel.setFontScale(0.8f);
        this.row();

        final int gridSize = 6;
        // gridSize is passed for both grid dimensions, and getCellCount below decides how many
        // cells are created.
        gridView = new Grid(gridSize, gridSize, true);
        gridView.setSpacing(5, 5);
        Table container = new Table();
        // The grid sits in a container at a fixed height of 600, so the scroll pane scrolls over
        // it.
        container.add(gridView).expandX().fillX().height(600);
        this.add(scrollPane = new ScrollPane(container)).fill().expand().pad(8);
        final int cellCount = gridView.getCellCount();

        for (int i = 0; i < cellCount; i++) {
            GemCell cell = new GemCell();
            cell.addListener(cellClick);
            gridView.addActor(cell);
        }
    }

    /**
     * Finds a cell by identity (==) with the gem. Null clears all highlights. A gem that is not on
     * any cell leaves the highlight unchanged.
     */
    public void select(Gem item) {
        if (item == null) {
            highlight(null);
            return;
        }
        Array<Actor> children = gridView.getChildren();
        for (int i = 0; i < children.size; i++) {
            GemCell cell = (GemCell) children.get(i);
            if (cell.getUserObject() == item) {
                highlight(cell);
                break;
            }
        }
    }

    public void refresh() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        GemForge table = save.userData.gemModel;

        // The list is rebuilt from the model on every call, so it reflects gems added or removed
        // since the last refresh.
        items.clear();
        for (Gem gem : table.getGems().values()) {
            items.add(gem);
        }
        items.sort(newestFirst);
        Array<Actor> children = gridView.getChildren();
        int i = 0;
        for (; i < items.size; i++) {
            Gem item = items.get(i);
            // Only gems that fit the existing cells are bound; this grid never creates cells.
            if (i < children.size) {
                GemCell cell = (GemCell) children.get(i);
                cell.bind(save, item);
            }
        }
        // Unbinding also deselects, so a highlight cannot remain on a cell that is now empty.
        for (; i < children.size; i++) {
            GemCell cell = (GemCell) children.get(i);
            cell.unbind();
        }
    }

    /**
     * Passing null, or a cell not in the grid, deselects every cell.
     */
    public void highlight(GemCell cell) {
        Array<Actor> children = gridView.getChildren();
        for (int i = 0; i < children.size; i++) {
            GemCell t = (GemCell) children.get(i);
            t.setSelected(t == cell);
        }
    }

    /**
     * One inventory slot. It registers itself as a Hittable that reports its own bounds, and its
     * handleInput always returns false. The star, count badge and level label are free children
     * that layout positions.
     */
    class GemCell extends Table implements Hittable {

        boolean selected;

        Drawable normalBg;

        Drawable selectedBg;

        Image icon;

        Image starIcon;

        Image countIcon;

        Label levelLabel;

        public GemCell() {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();
            icon = new Image();
            icon.setVisible(false);
            this.add(icon).center().size(64);
            this.pad(5);
            normalBg = UiUtils.wrapDrawable(skin.getDrawable("bag_cell_bg"));
            selectedBg = UiUtils.wrapDrawable(skin.getDrawable("bag_cell_bg2"));
            starIcon = new Image(skin.getDrawable("ic_star_small"), Scaling.fit);
            starIcon.setSize(17, 14);
            addActor(starIcon);
            Label.LabelStyle style = new Label.LabelStyle(ga.getSysSmallFont(), Color.WHITE);
            countIcon = new Image(skin.getDrawable("count1"));
            countIcon.pack();
            addActor(countIcon);
            levelLabel = new Label("", style);
            addActor(levelLabel);
            this.setBackground(normalBg);
            UiUtils.registerHittable(this);
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int type) {
            return false;
        }

        public void bind(SaveProfile owner, Gem gem) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            DropEntry itemInfo = owner.gemNames.get(gem.nameId);
            this.setUserObject(gem);
            icon.setDrawable(skin.getDrawable(itemInfo.icon));
            icon.setVisible(true);

            starIcon.setVisible(gem.extraAttrId != 0);

            // The badge shows the attribute count minus one, capped at 9; for example, 4
            // attributes use "count3", 12 use "count9", and 1 hides the badge.
            int attrCount = gem.getAttrs().size;
            if (attrCount > 1) {
                countIcon.setVisible(true);
                countIcon.setDrawable(skin.getDrawable("count" + Math.min(9, attrCount - 1)));
            } else {
                countIcon.setVisible(false);
            }

            levelLabel.setVisible(true);
            // The level text is formatted from gem.stats, and pack sizes the label so layout can
            // centre it.
            levelLabel.setText(GameUtils.formatText("tip_lv_en", gem.stats.get()));
            levelLabel.pack();

            // Visibility changes affect which overlays layout places, so a new layout is
            // requested.
            this.invalidateHierarchy();
        }

        public void unbind() {
            this.setSelected(false);
            icon.setVisible(false);
            this.setUserObject(null);
            starIcon.setVisible(false);
            this.countIcon.setVisible(false);
            levelLabel.setVisible(false);
        }

        public void setSelected(boolean s) {
            // The background is swapped only when the state actually changes.
            if (selected != s) {
                selected = s;
                this.setBackground(selected ? selectedBg : normalBg);
            }
        }

        @Override
        public void layout() {
            // Overlays are placed after the table layout. The star sits 8 from the left and 10
            // below the top, the badge 3 in from the top-right, and the level label is centred 4
            // above the bottom; a 74-wide cell with a 20-wide label gives x = 27.
            super.layout();
            float w = getWidth();
            float h = getHeight();
            if (starIcon.isVisible())
                starIcon.setPosition(8, h - starIcon.getHeight() - 10);
            if (countIcon.isVisible())
                countIcon.setPosition(w - countIcon.getWidth() - 3, h - countIcon.getHeight() - 3);
            if (levelLabel.isVisible()) {
                levelLabel.setPosition((w - levelLabel.getWidth()) / 2, 4);
            }
        }
    }
}
