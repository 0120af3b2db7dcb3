/*
 * Shows a scrollable dialog of up to fourteen level rows for one artifact. The rows are built once
 * in the constructor and reused by each `refresh`. `setLevel` picks what to show and must run
 * before any rows have content. `refresh` first sorts rows into three states from the profile's
 * unlocked count: learned, the one selected next level, and hidden. It then fills their text from
 * the save table that the `level` field selects. Values 1 to 5 use dedicated tables; any other
 * value goes through `applyCellStates` with a generic epic-artifact record.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import app.bounds.UiUtils;
import app.battle.DescText;
import app.battle.GameUtils;
import app.data.ArtifactSkillTable.ArtifactSkill;
import app.data.EffectTable.Effect;
import app.data.EpicArtifactTable.EpicArtifactInfo;
import app.data.PetTable3.PetInfo;
import app.data.PetUpgradeTable.PetUpgrade;
import app.data.TalentTable.Talent;
import app.data.TowerTable.TowerLevel;
import app.data.WeaponTable.WeaponLevel;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.TriggerManager;
import app.hit.Hittable;
import app.core.ServiceLocator;

public class ArtifactLegendView extends BaseDialog {
    /**
     * Dimmed text is used only on the selected row. The accent colour is used for the name of a
     * row that is not selected.
     */
    static Color DIM_COLOR = Color.valueOf("cdcccc");
    static Color ACCENT_COLOR = Color.valueOf("ffcb21");

    /**
     * Holds the fourteen `ArtifactCell` rows made in `buildTable`; every method casts the row
     * actors to `ArtifactCell`, so only that type may be added here.
     */
    Table cellTable;
    ScrollPane scrollPane;
    /**
     * Chooses the data source in `refresh` (1 to 5 for dedicated tables, anything else for
     * `save.epicArtifacts`) and is also the key passed to `getEpicArtifactLevel`.
     */
    int level;
    DialogRouter model;

    public ArtifactLegendView(DialogRouter model) {
        super(model.getSkin());
        this.model = model;
        buildTable();
    }

    /**
     * Fills rows for a generic epic artifact from its per-level text keys, using 1-based level
     * numbers. Example: with unlockedCount 3 and five level triggers, rows 0 to 3 show Lv1 to Lv4.
     * Row 3, the selected one, shows the trigger requirement if that trigger is unmet. Rows 4 to
     * 13 are hidden.
     */
    private void applyCellStates(EpicArtifactInfo key, int unlockedCount) {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        TriggerManager triggerMgr = ServiceLocator.get().getInstance(TriggerManager.class);

        setTitle(GameUtils.getText(key.legendName));
        Array<Cell> cells = cellTable.getCells();

        // The loop runs through unlockedCount inclusive, so it covers the selected row. It is also
        // bounded by both the row count and the trigger array, so a short table never indexes past
        // either.
        for (int i = 0; i <= unlockedCount; i++) {
            if (i < cells.size && i < key.levelTriggers.length) {
                ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                cell.setLevelText(GameUtils.formatText("tip_lv", i + 1));
                cell.setNameText(UiUtils.colorize(GameUtils.getText(key.getNameKey(i + 1))));
                cell.setDescription(GameUtils.getText(key.getDescKey(i + 1)));
                // A negative cost hides the down arrow on a learned row; `setSelected` already
                // hides it on the selected row.
                if (i < key.levelupCost.length && key.levelupCost[i] < 0 && !cell.selected) {
                    cell.hideArrow();
                }
            }
        }

        // This starts again at unlockedCount, so the selected row is revisited. Rows still flagged
        // selected keep the visibility `refresh` gave them; all others are hidden and collapsed to
        // zero height.
        for (int i = unlockedCount; i < cells.size; i++) {
            Cell cell = cells.get(i);
            ArtifactCell aCell = (ArtifactCell) cell.getActor();
            if (!aCell.selected || i >= key.levelTriggers.length) {
                cell.getActor().setVisible(false);
                cell.height(0.0F);
            } else {
                int trigger = key.levelTriggers[i];
                // A trigger id of 0 is skipped; otherwise an unmet trigger's description replaces
                // the level text set above.
                if (trigger != 0 && !triggerMgr.isTriggered(trigger)) {
                    aCell.setDescription(DescText.triggerDesc(save.triggers.get(trigger)));
                }
            }
        }
    }

    /**
     * Builds the fixed set of rows inside a scroll pane. The 120 default row height here matches
     * the height `refresh` restores on visible rows.
     */
    private void buildTable() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table container = new Table();

        cellTable = new Table();
        cellTable.defaults().expandX().fillX().height(120.0F).space(10.0F).padBottom(30.0F);
        cellTable.top();

        scrollPane = new ScrollPane(cellTable);

        // Row 9 starts selected, but `refresh` sets the selection of every row up to the unlocked
        // count.
        for (int i = 0; i < 14; i++) {
            ArtifactCell cell = new ArtifactCell();
            if (i == 9) cell.setSelected(true);
            cellTable.add(cell);
            cellTable.row();
        }

        // The viewport is fixed at 430 high, so rows beyond it are reached by scrolling.
        container.add(scrollPane).expandX().fillX().height(430.0F);
        setContent(container, 70.0F, 40.0F, 10.0F, 40.0F);
        resetButtons();
        setPrefSize(740.0F, 550.0F);
    }

    /**
     * The scroll is reset after `refresh` so the dialog opens at the first row of the new content.
     */
    public void setLevel(int level) {
        this.level = level;
        refresh();
        scrollPane.setScrollY(0.0F);
    }

    /**
     * Example: with unlockedCount 2, rows 0 and 1 get the normal background with the arrow shown.
     * Row 2 becomes selected. Rows 3 to 13 are hidden with zero height. Each case below then looks
     * up entries by 1-based level `i + 1`, and a missing entry hides its row.
     */
    public void refresh() {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        TriggerManager triggerMgr = ServiceLocator.get().getInstance(TriggerManager.class);

        int unlockedCount = save.userData.getEpicArtifactLevel(level);
        Array<Cell> cells = cellTable.getCells();

        for (int i = 0; i < cells.size; i++) {
            Cell cell = cells.get(i);
            if (i < unlockedCount) {
                ArtifactCell aCell = (ArtifactCell) cell.getActor();
                aCell.setVisible(true);
                aCell.setSelected(false);
            } else if (i == unlockedCount) {
                ArtifactCell aCell = (ArtifactCell) cell.getActor();
                aCell.setVisible(true);
                aCell.setSelected(true);
            } else {
                cell.getActor().setVisible(false);
                cell.height(0.0F);
                continue;
            }
            // Restores the default height, since an earlier refresh may have collapsed this row to
            // zero.
            cell.height(120.0F);
        }

        EpicArtifactInfo key;
        String legendKey;

        switch (level) {
            case 1:
                for (int i = 0; i <= unlockedCount; i++) {
                    if (i < cells.size) {
                        WeaponLevel weapon = save.artifactWands.find(i + 1);
                        if (weapon != null) {
                            ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                            cell.setLevelText(GameUtils.formatText("tip_lv", weapon.level));
                            cell.setNameText(GameUtils.getText(weapon.skillName));
                            // Type 1 shows the bps value. Other types show the damage bonus as a
                            // whole percent, so a dmgAdded of 0.25 prints as 25.
                            cell.setDescription(weapon.type == 1
                                    ? GameUtils.formatText("tip_wand_bps", weapon.bps)
                                    : GameUtils.formatText("tip_wand_dmg", GameUtils.getText("text_hero_name"), (int)(weapon.dmgAdded * 100.0F)));
                            if (weapon.levelupCost < 0 && !cell.selected) {
                                cell.hideArrow();
                            } else if (cell.selected && weapon.trigger != 0 && !triggerMgr.isTriggered(weapon.trigger)) {
                                cell.setDescription(DescText.triggerDesc(save.triggers.get(weapon.trigger)));
                            }
                        } else {
                            cells.get(i).getActor().setVisible(false);
                            cells.get(i).height(0.0F);
                        }
                    }
                }
                legendKey = "epic_artifact_wand_legend";
                break;
            case 2:
                for (int i = 0; i <= unlockedCount; i++) {
                    if (i < cells.size) {
                        TowerLevel tower = save.flyDragons.getByLevel(i + 1);
                        ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                        if (tower != null) {
                            cell.setLevelText(GameUtils.formatText("tip_lv", tower.level));
                            cell.setNameText(GameUtils.getText(tower.skillName));
                            cell.setDescription(DescText.simpleDesc(tower));
                            if (tower.levelupCost < 0 && !cell.selected) {
                                cell.hideArrow();
                            }
                        } else {
                            cell.setVisible(false);
                        }
                    }
                }
                legendKey = "epic_artifact_hat_legend";
                break;
            case 3:
                for (int i = 0; i <= unlockedCount; i++) {
                    if (i < cells.size) {
                        PetUpgrade petUpgrade = save.artifactContracts.findByLevel(i + 1);
                        if (petUpgrade != null) {
                            ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                            // The row name comes from the pet that this upgrade points to, not
                            // from the upgrade itself.
                            PetInfo pet = save.pets.getPet(petUpgrade.petId);
                            cell.setLevelText(GameUtils.formatText("tip_lv", petUpgrade.level));
                            cell.setNameText(UiUtils.colorize(GameUtils.getText(pet.contractName)));
                            cell.setDescription(DescText.epicContractDesc(petUpgrade));
                            if (petUpgrade.levelupCost < 0 && !cell.selected) {
                                cell.hideArrow();
                            }
                        } else {
                            cells.get(i).getActor().setVisible(false);
                            cells.get(i).height(0.0F);
                        }
                    }
                }
                legendKey = "epic_artifact_contract_legend";
                break;
            case 4:
                for (int i = 0; i <= unlockedCount; i++) {
                    if (i < cells.size) {
                        ArtifactSkill aSkill = save.artifactHeroSkills.find(i + 1);
                        if (aSkill != null) {
                            ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                            // The row name comes from the hero skill effect looked up by the
                            // artifact skill's id.
                            Effect skill = save.heroSkills.get(aSkill.skillId);
                            cell.setLevelText(GameUtils.formatText("tip_lv", aSkill.level));
                            cell.setNameText(UiUtils.colorize(GameUtils.getText(skill.name)));
                            cell.setDescription(DescText.skillDesc(aSkill));
                            if (aSkill.levelupCost < 0 && !cell.selected) {
                                cell.hideArrow();
                            }
                        } else {
                            cells.get(i).getActor().setVisible(false);
                            cells.get(i).height(0.0F);
                        }
                    }
                }
                legendKey = "epic_artifact_skill_legend";
                break;
            case 5:
                for (int i = 0; i <= unlockedCount; i++) {
                    if (i < cells.size) {
                        Talent talent = save.artifactSouls.find(i + 1);
                        if (talent != null) {
                            ArtifactCell cell = (ArtifactCell) cells.get(i).getActor();
                            cell.setLevelText(GameUtils.formatText("tip_lv", talent.level));
                            cell.setNameText(UiUtils.colorize(GameUtils.getText(talent.skillName)));
                            cell.setDescription(DescText.passiveSkillDesc(talent));
                            if (talent.levelupCost < 0 && !cell.selected) {
                                cell.hideArrow();
                            }
                        } else {
                            cells.get(i).getActor().setVisible(false);
                            cells.get(i).height(0.0F);
                        }
                    }
                }
                legendKey = "epic_artifact_soul_legend";
                break;
            // `applyCellStates` sets its own title, so this branch returns before the `setTitle`
            // below. A null record leaves the rows and title as they were.
            default:
                key = save.epicArtifacts.get(level);
                if (key != null) {
                    applyCellStates(key, unlockedCount);
                }
                return;
        }
        // Reached only from cases 1 to 5, each of which assigns legendKey.
        setTitle(GameUtils.getText(legendKey));
    }

    /**
     * One level row. The first table row holds the name between two side images, and the second
     * holds the description across all three columns. The arrow and level label are loose child
     * actors placed by hand in `layout`.
     */
    class ArtifactCell extends Table implements Hittable {
        Label descriptionLabel;
        Label levelLabel;
        Label nameLabel;
        Drawable normalBackground;
        Drawable selectedBackground;
        boolean selected;
        Image arrowIcon;

        public ArtifactCell() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            // Both backgrounds are made once and swapped by `setSelected`.
            this.normalBackground = UiUtils.wrapDrawable(ArtifactLegendView.this.skin.newDrawable("artifact_rect_learned_bg"));
            this.selectedBackground = UiUtils.wrapDrawable(ArtifactLegendView.this.skin.newDrawable("artifact_rect_new_bg"));
            this.arrowIcon = new Image(ArtifactLegendView.this.skin.getDrawable("ic_arrow_down"));
            setBackground(this.normalBackground);
            pad(10.0F);

            nameLabel = new Label("", assets.getLabelStyle());
            nameLabel.setColor(ACCENT_COLOR);

            descriptionLabel = new Label("", assets.getLabelStyle());
            descriptionLabel.setWrap(true);
            descriptionLabel.setAlignment(9);
            descriptionLabel.setFontScale(0.7f);

            levelLabel = new Label(GameUtils.formatText("tip_lv", 1), assets.getLabelStyle());
            levelLabel.setFontScale(0.8f);

            // Both side images expand and align toward the name, so the name stays centred between
            // them.
            add((new Image(ArtifactLegendView.this.skin.getDrawable("pleft"))))
                    .expandX().right();

            add(nameLabel).center().pad(5.0f);

            add((new Image(ArtifactLegendView.this.skin.getDrawable("pright")))).expandX().left();

            row();

            // The description box has a fixed 600 by 80 size; longer text wraps inside it.
            add(descriptionLabel).size(600.0f, 80.0f).left().colspan(3);

            arrowIcon.pack();
            // Using `addActor` instead of `add` keeps these two out of the table layout; `layout`
            // positions them.
            addActor(arrowIcon);
            addActor(levelLabel);
        }

        /**
         * The row consumes no input events.
         */
        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            // The hit area is the row's own bounds as computed by `UiUtils.getBounds`.
            return UiUtils.getBounds(this);
        }

        public void setDescription(String description) {
            descriptionLabel.setText(description);
        }

        public void setLevelText(String level) {
            levelLabel.setText(level);
        }

        public void setNameText(String name) {
            nameLabel.setText(name);
        }

        /**
         * Returns early when the state does not change. Selected means the new-row background,
         * dimmed text and a hidden arrow. Unselected restores the learned background, white text,
         * accent name and a visible arrow.
         */
        public void setSelected(boolean flag) {
            if (selected == flag) return;

            selected = flag;
            if (selected) {
                setBackground(selectedBackground);
                levelLabel.setColor(DIM_COLOR);
                nameLabel.setColor(DIM_COLOR);
                descriptionLabel.setColor(DIM_COLOR);
                arrowIcon.setVisible(false);
            } else {
                setBackground(normalBackground);
                levelLabel.setColor(Color.WHITE);
                nameLabel.setColor(ACCENT_COLOR);
                descriptionLabel.setColor(Color.WHITE);
                arrowIcon.setVisible(true);
            }
        }

        /**
         * The arrow becomes visible again only when `setSelected` moves the row from selected to
         * unselected.
         */
        public void hideArrow() {
            arrowIcon.setVisible(false);
        }

        @Override
        public void layout() {
            super.layout();
            float width = getWidth();
            float height = getHeight();
            // The arrow is centred horizontally and placed just below the row's bottom edge, so it
            // hangs into the padding before the next row.
            arrowIcon.setPosition((width - arrowIcon.getWidth()) / 2.0f, -arrowIcon.getHeight());
            // The level label sits at the top-left, 20 in from the left and 5 below the top.
            levelLabel.setPosition(20.0f, height - levelLabel.getHeight() - 5.0f);
        }
    }
}
