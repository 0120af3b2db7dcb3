/*
 * Builds the forge strip: a ForgeTargetSlot for the hero's gem next to a row of three GemCells
 * that mirror gemModel.forgeSlots. A single ClickListener serves all of them. The target slot
 * forwards the hero gem to ForgePanel, an unlocked cell forwards and highlights its gem, and a
 * locked cell offers to buy the next slot with diamonds. refreshSlots resyncs everything from the
 * model: cells below maxForge unlock and show their slot's gem, the rest lock, and the target slot
 * reloads.
 */
package app.gem.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.DropTable.DropEntry;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.GemForge;
import app.game3.GemForge.Gem;
import app.hit.Hittable;
import app.core.EventBus;
import app.core.ServiceLocator;

public class GemForgeGrid extends Table {
    ForgeTargetSlot targetSlot;
    Table cellTable;
    Label titleLabel;

    ClickListener slotClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is the one the shared listener is attached to, so an identity
            // check tells the target slot apart from a cell.
            Actor target = event.getListenerActor();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (target == targetSlot) {
                Gem gem = profile.userData.gemModel.getHeroGem();
                panel.addGemAt(gem, 2);
                panel.setActionGem(gem);
            } else {
                GemCell cell = (GemCell) event.getListenerActor();
                if (cell.locked) {
                    // maxForge is both the number of unlocked cells and the index of the next slot
                    // to buy. With maxForge 1, slotIds[1] is offered; at or past the array's
                    // length, nothing happens.
                    int forgeIndex = profile.userData.gemModel.maxForge;
                    int[] slotIds = profile.gameConfig.gemSlotIds;
                    if (forgeIndex < slotIds.length) {
                        int unlockId = slotIds[forgeIndex];
                        panel.getGame().getGame().showConfirm(GameUtils.formatText("tip_unlock_gem_slot", unlockId), new Runnable() {
                            @Override
                            public void run() {
                                // maxForge is raised before refreshSlots, so the newly bought cell
                                // unlocks in the same refresh; event 1007 is then posted with no
                                // payload.
                                if (profile.userData.spendDiamondOn(unlockId, 11)) {
                                    profile.userData.gemModel.maxForge++;
                                    panel.showMessage(GameUtils.getText("tip_unlock_success"), Color.YELLOW);
                                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_open_bosschest.mp3");
                                    refreshSlots();
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                } else {
                                    panel.getGame().getGame().showDiamondShortage();
                                }
                            }
                        });
                    }
                    // Returning here keeps a locked cell from ever reaching the gem selection
                    // below.
                    return;
                }
                Gem gem = cell.getGem();
                // addGemAt is called even for an empty cell, so the detail and inventory panels
                // receive null; highlighting only happens when a gem exists.
                panel.addGemAt(gem, 2);
                if (gem != null) {
                    cell.setSelected(true);
                    highlightFor(gem);
                    panel.setActionGem(gem);
                    // The highlight survives this refresh because setGem resets the background
                    // only for empty cells.
                    refreshSlots();
                }
            }
        }
    };

    /**
     * Declared after the listener but read only at click time, after the constructor has assigned
     * it.
     */
    ForgePanel panel;

    public GemForgeGrid(ForgePanel panel) {
        this.panel = panel;
        buildUi();
    }

    public boolean tryAddGem(Gem gem) {
        // The model decides whether the gem fits; cells redraw only when it succeeds, and the
        // result goes back to ForgePanel.addToForge.
        boolean add = ServiceLocator.get().getInstance(SaveProfile.class).userData.gemModel.equipToSlot(gem);
        if (add) {
            refreshSlots();
        }
        return add;
    }

    public void clearHighlights() {
        Array<Cell> cells = cellTable.getCells();
        for (int i = 0; i < cells.size; i++) {
            GemCell cell = (GemCell) cells.get(i).getActor();
            // Locked cells are skipped, so their background is left unchanged.
            if (!cell.locked) {
                cell.setBackground(cell.normalBg);
            }
        }
    }

    public void highlightFor(Gem gem) {
        if (gem == null) {
            clearHighlights();
        } else {
            Array<Cell> cells = cellTable.getCells();

            for (int i = 0; i < cells.size; i++) {
                GemCell cell = (GemCell) cells.get(i).getActor();
                // Cells are matched by reference, and a locked cell is always forced to normalBg,
                // because it keeps a stale gem after setLocked(true).
                cell.setBackground(cell.locked || cell.getGem() != gem ? cell.normalBg : cell.selectedBg);
            }
        }
    }

    public void refreshSlots() {
        GemForge gemForge = ServiceLocator.get().getInstance(SaveProfile.class).userData.gemModel;
        Array<Cell> cells = cellTable.getCells();
        // With maxForge 2, cells 0 and 1 show getGemById(forgeSlots[0]) and
        // getGemById(forgeSlots[1]) and cell 2 locks; forgeSlots needs at least maxForge entries.
        for (int i = 0; i < cells.size; i++) {
            GemCell cell = (GemCell) cells.get(i).getActor();
            if (i < gemForge.maxForge) {
                Gem gem = gemForge.getGemById(gemForge.forgeSlots[i]);
                // Unlocking does not reshow the icon by itself; the setGem call that follows does
                // that.
                cell.setLocked(false);
                cell.setGem(gem);
            } else {
                cell.setLocked(true);
            }
        }
        targetSlot.showForgeItem();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg1")));
        targetSlot = new ForgeTargetSlot();
        // This avatar shows only until the first refreshSlots, when showForgeItem replaces it.
        targetSlot.setAvatarDrawable(skin.getDrawable("avatar_player"));
        targetSlot.addListener(slotClickListener);
        cellTable = new Table();
        cellTable.defaults().size(60).space(6);
        Table titleTable = new Table();
        titleTable.add(titleLabel = new Label(GameUtils.getText("text_gem_forge_slot"), assets.getLabelStyle())).colspan(3).left();
        titleLabel.setFontScale(0.8f);
        titleTable.row();
        titleTable.add(cellTable).padTop(7);

        // refreshSlots takes its cell count from cellTable, so this loop fixes how many slots the
        // grid can ever show.
        for (int i = 0; i < 3; i++) {
            Actor cell = new GemCell();
            cell.addListener(slotClickListener);
            cellTable.add(cell);
        }

        add(targetSlot).padLeft(15).padRight(6);
        add(titleTable).expand().fill();
    }

    /**
     * One forge slot cell that shows a gem icon with a level label, or a centered lock sprite
     * while locked.
     */
    class GemCell extends Table implements Hittable {
        Image gemIcon;
        Label levelLabel;
        Drawable normalBg;
        Drawable selectedBg;
        GemForge.Gem gem;
        boolean locked;
        Sprite lockSprite;

        public GemCell() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            // newDrawable gives a separate copy, so the 4-pixel padding set here does not change
            // the skin's shared drawable.
            normalBg = skin.newDrawable("slot_forging");
            normalBg.setTopHeight(4.0f);
            normalBg.setBottomHeight(4.0f);
            normalBg.setLeftWidth(4.0f);
            normalBg.setRightWidth(4.0f);
            selectedBg = skin.newDrawable("bag_cell_bg2");
            selectedBg.setTopHeight(4.0f);
            selectedBg.setBottomHeight(4.0f);
            selectedBg.setLeftWidth(4.0f);
            selectedBg.setRightWidth(4.0f);
            setBackground(normalBg);
            add(gemIcon = new Image()).center();
            levelLabel = new Label("", assets.getLabelStyle());
            levelLabel.setFontScale(0.6f);
            // A free actor, which layout() centers horizontally 2 pixels above the cell's bottom.
            addActor(levelLabel);
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int type) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (lockSprite != null && locked) {
                // The lock is drawn over the children and centered; in a 60 by 60 cell the 26 by
                // 34 sprite lands 17 across and 13 up.
                lockSprite.setPosition(getX() + (getWidth() - lockSprite.getWidth()) / 2, getY() + (getHeight() - lockSprite.getHeight()) / 2);
                lockSprite.draw(batch, parentAlpha);
            }
        }

        public GemForge.Gem getGem() {
            return gem;
        }

        public void setGem(GemForge.Gem gem) {
            this.gem = gem;
            if (gem == null) {
                gemIcon.setVisible(false);
                levelLabel.setVisible(false);
                setBackground(normalBg);
            } else {
                DropEntry dropEntry = ServiceLocator.get().getInstance(SaveProfile.class).gemNames.get(gem.nameId);
                Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
                gemIcon.setDrawable(skin.getDrawable(dropEntry.icon));
                gemIcon.setVisible(true);
                // The label is formatted from tip_lv_en and the gem's stats value.
                levelLabel.setText(GameUtils.formatText("tip_lv_en", gem.stats.get()));
                // pack resizes the label to its new text, so the centering in layout() uses the
                // real width.
                levelLabel.pack();
                levelLabel.setVisible(true);
            }
        }

        public void setSelected(boolean selected) {
            setBackground(selected ? selectedBg : normalBg);
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
            if (locked) {
                // The lock sprite is loaded from the skin only the first time the cell locks and
                // then reused.
                if (lockSprite == null) {
                    Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
                    lockSprite = skin.getSprite("icon_lock");
                    lockSprite.setSize(26, 34);
                }
                gemIcon.setVisible(false);
                levelLabel.setVisible(false);
            }
        }

        @Override
        public void layout() {
            super.layout();
            levelLabel.setPosition((getWidth() - levelLabel.getWidth()) / 2, 2);
        }
    }
}
