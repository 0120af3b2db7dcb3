/*
 * Builds and drives a scene2d panel for one epic artifact. It shows a legend line, an icon, name,
 * level and description, a cost/upgrade button, and a scrolling list of per-level effects, with a
 * dark overlay and prestige message laid over everything. refresh() reads the current level from
 * the SaveProfile obtained through ServiceLocator and branches on artifactId. Ids 1 to 5 each read
 * their own level table, and any other id goes through refreshSlot with an EpicArtifactTable
 * entry. Each branch fills the labels, configures the button, and has the inner EffectPanel list
 * the levels with reached ones highlighted. A click on the button spends a currency, raises the
 * level, calls refresh() again and posts two EventBus events, so the panel and other listeners
 * redraw from the saved state.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ArtifactSkillTable;
import app.data.EffectTable;
import app.data.EpicArtifactTable;
import app.data.ParamTable;
import app.data.PetTable3;
import app.data.PetUpgradeTable;
import app.data.TalentTable;
import app.data.TowerTable;
import app.data.WeaponTable;
import app.game.GameApp;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game3.TriggerManager;
import app.hit.Hittable;
import app.ui4.Grid;
import app.ui.effects.ShaderImage;

public class ArtifactPanel2 extends Table {
    Label nameLabel;
    Label legendLabel;
    /**
     * Shared by every EffectRow: setSelected paints reached levels with goldColor and unreached
     * ones with grayColor.
     */
    static Color goldColor = Color.valueOf("ffcb21");
    static Color grayColor = Color.valueOf("858583");

    /**
     * One line of the effect list: an index label such as "3." followed by a left-aligned effect
     * text, both at reduced font scale.
     */
    private class EffectRow extends Table {
        Label indexLabel;
        Label textLabel;
        Image checkIcon;

        public EffectRow() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            indexLabel = new Label("", assets.getLabelStyle());
            indexLabel.setFontScale(0.8f);

            textLabel = new Label("", assets.getLabelStyle());
            textLabel.setFontScale(0.8f);
            textLabel.setAlignment(Align.left);
            checkIcon = new Image(assets.getSkin().getDrawable("ic_right"), Scaling.fit);
            add(indexLabel);
            // The text cell expands horizontally, so long effect names use the rest of the row's
            // width after the index.
            add(textLabel).left().padLeft(4).expandX();
        }

        boolean selected;

        /**
         * Stores the flag and recolours both labels together, so index and text always share the
         * same reached/unreached colour; the check icon's visibility is toggled alongside.
         */
        public void setSelected(boolean v) {
            selected = v;
            Color c = v ? goldColor : grayColor;
            indexLabel.setColor(c);
            textLabel.setColor(c);
            checkIcon.setVisible(v);
        }

        /**
         * Writes the level followed by a dot; for example 3 becomes "3.". Callers pass the table
         * entry's own level, not the row position.
         */
        public void setIndex(int level) {
            indexLabel.setText(String.format("%d.", level));
        }
    }

    /**
     * Two-row button: a cost icon and cost label on top, with an action label spanning both
     * columns below. Its enabled or disabled state exists only as which background drawable is
     * currently set.
     */
    private class UpgradeButton extends Table implements Hittable {
        Drawable enabledBackground;
        Drawable disabledBackground;
        Drawable diamondIcon;
        Drawable longzuIcon;
        Drawable fragmentIcon;
        Image costIcon;
        Label costLabel;
        Label actionLabel;  // 升级或者解锁

        public UpgradeButton() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            enabledBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_yellow"));
            disabledBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            setBackground(enabledBackground);
            pad(6, 14, 8, 14);
            diamondIcon = skin.getDrawable("diamond");
            longzuIcon = skin.getDrawable("longzu");
            fragmentIcon = skin.getDrawable("fragment_golden");
            // Starts with the diamond icon; refresh and refreshSlot switch it to longzu, fragment
            // or pink diamond depending on the artifact and its level.
            add(costIcon = new Image(diamondIcon, Scaling.fit)).size(30).padRight(6);
            add(costLabel = new Label("150", assets.getLabelStyle())).left();
            costLabel.setFontScale(0.8f);
            row();
            add(actionLabel = new Label(GameUtils.getText("text_levelup"), assets.getLabelStyle())).center().colspan(2);
            actionLabel.setFontScale(0.8f);
            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Compares the current background by reference with disabledBackground. Disabling does not
         * stop clicks; clickListener checks this and shows the locked tip instead of upgrading.
         */
        public boolean isDisabled() {
            return getBackground() == disabledBackground;
        }
        /**
         * Skips setBackground when the disabled drawable is already set; enable below follows the
         * same pattern.
         */
        public void disable() {
            Drawable d = getBackground();
            if (d != disabledBackground) {
                setBackground(disabledBackground);
            }
        }

        public void enable() {
            Drawable d = getBackground();
            if (d != enabledBackground) {
                setBackground(enabledBackground);
            }
        }

        public void useDiamondIcon() {
            costIcon.setDrawable(diamondIcon);
        }

        public void useFragmentIcon() {
            costIcon.setDrawable(fragmentIcon);
        }

        public void useLongzuIcon() {
            costIcon.setDrawable(longzuIcon);
        }

        public void setActionText(String text) {
            actionLabel.setText(text);
        }
        public void setCostText(String text) {
            costLabel.setText(text);
        }
    }

    /**
     * Titled panel holding a Grid of EffectRows inside a scroll pane. Each show method reuses
     * those rows: it fills one row per entry of a level table, marks entries below the current
     * level as selected, and hides the rest.
     */
    private class EffectPanel extends Table implements Hittable {
        Drawable unlockedBackground;
        Drawable lockedBackground;
        Grid grid;
        ScrollPane scrollPane;
        public EffectPanel() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            unlockedBackground = UiUtils.wrapDrawable(skin.getDrawable("jinengbg"));
            lockedBackground = UiUtils.wrapDrawable(skin.getDrawable("jinengbg_gray"));
            setBackground(unlockedBackground);

            Label titleLabel = new Label(GameUtils.getText("tip_epic_artifact_effect"), assets.getLabelStyle());
            add(titleLabel).center().padTop(6);
            titleLabel.setColor(Color.valueOf("403020"));
            titleLabel.setFontScale(0.9f);
            row();
            // Exactly 7*2 = 14 rows are created here and the show methods never add more, so at
            // most 14 entries of any level table can appear.
            grid = new Grid(7, 2, true);
            grid.setSpacing(10, 10);
            grid.setPadding(10, 0, 0, 0);
            for (int i=0;i<7*2;++i) {
                EffectRow row = new EffectRow();
                // Initial selection covers the first four rows; every show method resets the
                // selection of each row it fills.
                row.setSelected(i<4);
                grid.addActor(row);
            }
            Table container = new Table();
            // The grid sits at a fixed 400x300 inside a container, and horizontal scrolling is
            // disabled, so the list only scrolls vertically.
            container.add(grid).size(400, 300);
            scrollPane = new ScrollPane(container);
            scrollPane.setScrollingDisabled(true, false);
            add(scrollPane).expand().fill().pad(15, 20, 5, 20);
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Lists contract upgrades, each labelled with the contract name of the pet it refers to.
         * Entry i is highlighted when i < level; with level 3, entries 0, 1 and 2 are gold and the
         * rest gray.
         */
        public void showContractEffects(SaveProfile saveProfile) {
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            Array<PetUpgradeTable.PetUpgrade> contracts = saveProfile.artifactContracts.getUpgrades();
            Array<Actor> rows = grid.getChildren();
            int i=0;
            // The loop runs over every table entry even past the row count, so i ends at
            // contracts.size. The trailing loop then hides rows from that index on, and does
            // nothing when the table is longer than the grid.
            for (i=0;i<contracts.size;++i) {
                PetUpgradeTable.PetUpgrade contract = contracts.get(i);
                PetTable3.PetInfo petInfo = saveProfile.pets.getPet(contract.petId);
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    row.setVisible(true);
                    row.setIndex(contract.level);
                    row.textLabel.setText(UiUtils.colorize(GameUtils.getText(petInfo.contractName)));
                    if (i < level) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }

        /**
         * Same scheme as showContractEffects, using the flyDragons tower levels and their skill
         * names.
         */
        public void showHatEffects(SaveProfile saveProfile) {
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            Array<TowerTable.TowerLevel> levels = saveProfile.flyDragons.getLevels();
            Array<Actor> rows = grid.getChildren();
            int i=0;
            for (i=0;i<levels.size;++i) {
                TowerTable.TowerLevel levelInfo = levels.get(i);
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    row.setVisible(true);
                    row.setIndex(levelInfo.level);
                    row.textLabel.setText(UiUtils.colorize(GameUtils.getText(levelInfo.skillName)));
                    if (i < level) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }
        /**
         * Same scheme; each entry's skillId is looked up in heroSkills to get the displayed effect
         * name.
         */
        public void showSkillEffects(SaveProfile saveProfile) {
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            Array<ArtifactSkillTable.ArtifactSkill> skills = saveProfile.artifactHeroSkills.getSkills();
            Array<Actor> rows = grid.getChildren();
            int i=0;
            for (i=0;i<skills.size;++i) {
                ArtifactSkillTable.ArtifactSkill skill = skills.get(i);
                EffectTable.Effect e = saveProfile.heroSkills.get(skill.skillId);
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    row.setVisible(true);
                    row.setIndex(skill.level);
                    row.textLabel.setText(UiUtils.colorize(GameUtils.getText(e.name)));
                    if (i < level) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }

        /**
         * Same scheme over the soul talents. Here the text is set directly, without
         * UiUtils.colorize.
         */
        public void showSoulEffects(SaveProfile saveProfile) {
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            Array<TalentTable.Talent> talents = saveProfile.artifactSouls.getTalents();
            Array<Actor> rows = grid.getChildren();
            int i=0;
            for (i=0;i<talents.size;++i) {
                TalentTable.Talent talent = talents.get(i);
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    row.setVisible(true);
                    row.setIndex(talent.level);
                    row.textLabel.setText(GameUtils.getText(talent.skillName));
                    if (i < level) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }

        /**
         * Same scheme over wand weapon levels, but an unreached entry whose trigger is nonzero and
         * not yet fired is hidden. Future levels therefore stay invisible until their trigger
         * fires, while reached levels always show.
         */
        public void showWandEffects(SaveProfile saveProfile) {
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            Array<WeaponTable.WeaponLevel> weapons = saveProfile.artifactWands.getWeapons();
            TriggerManager tm = ServiceLocator.get().getInstance(TriggerManager.class);
            Array<Actor> rows = grid.getChildren();
            int i=0;
            for (i=0;i<weapons.size;++i) {
                WeaponTable.WeaponLevel weapon = weapons.get(i);
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    row.setVisible(true);
                    row.setIndex(weapon.level);
                    row.textLabel.setText(GameUtils.getText(weapon.skillName));
                    if (i < level) {
                        row.setSelected(true);
                    } else {
                        // The continue skips setSelected for a hidden row. i still advances, so
                        // the trailing loop starts after the last table entry.
                        if (weapon.trigger != 0 && !tm.isTriggered(weapon.trigger)) {
                            row.setVisible(false);
                            continue;
                        }
                        row.setSelected(false);
                    }
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }

        /**
         * Generic list for table-driven artifacts. Row i shows level i+1 and its name key from the
         * slot itself, and the background turns gray while the artifact is still at level 0.
         */
        public void showLevelEffects(SaveProfile saveProfile, EpicArtifactTable.EpicArtifactInfo slot, int level) {
            Array<Actor> rows = grid.getChildren();
            TriggerManager tm = ServiceLocator.get().getInstance(TriggerManager.class);
            setBackground(level == 0 ? lockedBackground : unlockedBackground);
            int i=0;
            for (i=0;i<slot.maxLevel;++i) {
                if (i<rows.size) {
                    EffectRow row = (EffectRow) rows.get(i);
                    int trigger = slot.getLevelTrigger(i);
                    // The trigger check runs before selection, so even reached levels are hidden
                    // while their trigger is unfired. Example: level 2, maxLevel 5, unfired
                    // trigger at index 3 gives rows 0 and 1 gold, row 2 gray, row 3 hidden and row
                    // 4 gray.
                    if (trigger != 0 && !tm.isTriggered(trigger)) {
                        row.setVisible(false);
                        continue;
                    } else {
                        row.setVisible(true);
                    }
                    row.setIndex(i+1);
                    row.textLabel.setText(UiUtils.colorize(GameUtils.getText(slot.getNameKey(i+1))));
                    if (i<level) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                } else {
                    // Breaking at the row limit leaves i at rows.size, so the trailing hide loop
                    // does nothing.
                    break;
                }
            }
            for (;i<rows.size;++i) {
                rows.get(i).setVisible(false);
            }
        }
    }

    /**
     * The icon switches its shader on while the artifact is at level 0 and off once it is
     * unlocked.
     */
    ShaderImage icon;
    Label levelLabel;
    Label descLabel;
    /**
     * lockLabel and lockOverlay are shown by refresh when the player has the assistant but its
     * prestige is below this artifact's price.
     */
    Label lockLabel; // 老剑士声望不足时显示
    Image lockOverlay; // 老剑士声望不足时的遮罩层
    UpgradeButton upgradeButton;
    EffectPanel effectPanel;
    Drawable unlockedBackground;
    Drawable lockedBackground;

    /**
     * artifactId is assigned before buildUi because the icon drawable is chosen from it. Labels
     * stay mostly empty until a caller runs refresh().
     */
    public ArtifactPanel2(int artifactId) {
        this.artifactId = artifactId;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        unlockedBackground = UiUtils.wrapDrawable(skin.getDrawable("epic_artifact_bg"));
        lockedBackground = UiUtils.wrapDrawable(skin.getDrawable("epic_artifact_gray_bg"));
        setBackground(unlockedBackground);

        legendLabel = new Label("", assets.getLabelStyle());
        add(legendLabel).center().height(60);
        legendLabel.setColor(Color.valueOf("ffcb21"));
        legendLabel.setAlignment(Align.center);
        legendLabel.setFontScale(0.9f);
        row();
        Table byline = new Table();
        add(byline).expandX().fillX().height(170);
        // The initial icon comes from GameUtils.getArtifactIcon; only refreshSlot replaces it
        // later.
        byline.add(icon = new ShaderImage(skin.getDrawable(GameUtils.getArtifactIcon(artifactId)))).center().pad(10).size(120).padLeft(40);
        Table info = new Table();
        info.defaults().space(12);
        byline.add(info).expand().fill().padLeft(10);
        info.add(nameLabel = new Label("", assets.getLabelStyle())).left().padTop(14);
        nameLabel.setColor(Color.valueOf("9c7421"));
        nameLabel.setFontScale(0.9f);
        info.row();
        HorizontalGroup lvContainer = new HorizontalGroup();
        lvContainer.space(6);
        Label t = new Label(GameUtils.getText("text_lv"), assets.getLabelStyle());
        lvContainer.addActor(t);
        t.setFontScale(0.7f);
        t.setColor(Color.valueOf("4b4847"));
        levelLabel = new Label("3", assets.getLabelStyle());
        lvContainer.addActor(levelLabel);
        levelLabel.setFontScale(0.7f);
        levelLabel.setColor(Color.valueOf("d54a78"));
        info.add(lvContainer).left();
        info.row();
        // The description box has a fixed size with wrapping and top-left alignment, so long texts
        // wrap inside 290x70 instead of growing the row.
        info.add(descLabel = new Label("", assets.getLabelStyle())).size(290, 70);
        descLabel.setColor(Color.valueOf("4b4847"));
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.topLeft);
        descLabel.setFontScale(0.6f);
        // The button is added as a free actor with a fixed size and position inside info, not as a
        // table cell, so it floats over the info column and is not moved by table layout.
        upgradeButton = new UpgradeButton();
        upgradeButton.setSize(100, 70);
        upgradeButton.setPosition(170, 88);
        // clickListener is a field initializer, and field initializers run before the constructor
        // body, so it is already set when buildUi reaches this line.
        upgradeButton.addListener(clickListener);
        info.addActor(upgradeButton);

        effectPanel = new EffectPanel();
        row();
        add(effectPanel).expand().fill().pad(0, 20, 20, 20);
        // A black overlay at 0.8 alpha, added after the effect panel so it draws above all other
        // children. Its size is set in layout().
        lockOverlay = new Image(skin.newDrawable("color_black"));
        lockOverlay.getColor().a = 0.8f;
        addActor(lockOverlay);
        // The text is packed so its width is known for centering in layout(); refresh replaces it
        // with the real price when the lock applies.
        lockLabel = new Label(GameUtils.formatText("tip_unlock_at_swordman_prestige", 5), assets.getLabelStyle());
        lockLabel.pack();
        lockLabel.setVisible(false);
        addActor(lockLabel);
    }

    /**
     * Handles upgrade clicks. A disabled button only shows tips; otherwise the artifact id chooses
     * the cost table and the currency, and every successful path ends with upgradeEpicArtifact,
     * refresh() and the same two EventBus posts.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener is attached only to upgradeButton; this guard drops events whose
            // listener actor is anything else.
            if (event.getListenerActor() != upgradeButton) return;
            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
            GameController controller = ServiceLocator.get().getInstance(GameController.class);
            GameApp game = controller.screen;
            // Disabled means an unfired trigger blocks the next step. The tip names the slot's
            // unlock trigger at level 0, otherwise levelTriggers[level], which is the trigger for
            // going from the current level to the next.
            if (upgradeButton.isDisabled()) {
                // 不能升级 仍未解锁
                game.getHud().showText(GameUtils.getText("tip_levelup_locked"));
                EpicArtifactTable.EpicArtifactInfo slot = saveProfile.epicArtifacts.get(artifactId);
                if (slot != null) {
                    ParamTable.ParamEntry trigger = level == 0 ?
                            saveProfile.triggers.get(slot.trigger) :
                            saveProfile.triggers.get(slot.levelTriggers[level]);
                    game.getHud().showText(DescText.triggerDesc(trigger));
                }
                return;
            }

            switch (artifactId) {
                // Wand: the current entry's levelupCost is charged in diamonds at once, without a
                // confirm dialog. A missing entry or a cost of zero or less means no further
                // upgrade.
                case 1: {
                    WeaponTable.WeaponLevel w = saveProfile.artifactWands.find(level);
                    if (w == null) return;
                    int diamond = w.levelupCost;
                    if (diamond<=0) return;
                    if (!saveProfile.userData.spendDiamondOn(diamond, 5)) {
                        game.getDialogRouter().showDiamondShortage();
                        return;
                    }
                    saveProfile.userData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                } break;
                // Requires a next-level entry. The current entry's levelupBall is tried first as
                // longzhu through trySpend; only if that spend fails does a confirm dialog offer
                // levelupCost in diamonds. Cases 3 to 5 follow the same pattern with their own
                // tables.
                case 2: {
                    TowerTable.TowerLevel t = saveProfile.flyDragons.getByLevel(level);
                    if (saveProfile.flyDragons.getByLevel(level+1) == null)
                        return;
                    if (trySpend(t.levelupBall)) return;
                    startDiamondUpgrade(t.levelupCost);
                } break;
                case 3: {
                    PetUpgradeTable.PetUpgrade upgrade = saveProfile.artifactContracts.findByLevel(level);
                    if (saveProfile.artifactContracts.findByLevel(level+1)==null)
                        return;
                    if (trySpend(upgrade.levelupBall)) return;
                    startDiamondUpgrade(upgrade.levelupCost);
                } break;
                case 4: {
                    ArtifactSkillTable.ArtifactSkill skill = saveProfile.artifactHeroSkills.find(level);
                    if (saveProfile.artifactHeroSkills.find(level+1)==null) // 尝试往下一级走
                        return;
                    if (trySpend(skill.levelupBall)) return;
                    startDiamondUpgrade(skill.levelupCost);
                } break;
                case 5: {
                    TalentTable.Talent talent = saveProfile.artifactSouls.find(level);
                    if (saveProfile.artifactSouls.find(level+1)==null)
                        return;
                    if (trySpend(talent.levelupBall)) return;
                    startDiamondUpgrade(talent.levelupCost);
                } break;
                // Table-driven artifacts. Level 0 with a golden fragment cost goes through
                // unlocking; higher levels pay levelupCost.
                default: {
                    EpicArtifactTable.EpicArtifactInfo slot = saveProfile.epicArtifacts.get(artifactId);
                    if (slot == null) return;
                    if (level == 0 && slot.goldenFragment > 0) {
                        int c = slot.goldenFragment;
                        int cr = saveProfile.userData.getFragmentCounter();
                        // With enough fragments, unlocking waits for confirmation in
                        // startFragmentUnlock, and the return keeps the code from also trying the
                        // level-up path.
                        if (cr >= c) {
                            startFragmentUnlock(c);
                            return;
                        } else {
                            // 补全欠缺部分, 询问是否继续使用钻石购买
                            final int rest = c - cr;
                            // Missing fragments cost four diamonds each. Example: needs 10, owns
                            // 3, so rest is 7 and the price is 28. A confirmed purchase only adds
                            // the fragments; the player must press again to unlock.
                            final int price = rest * 4;
                            String msg = GameUtils.formatText("tip_your_golden_fragment", cr, price, rest);
                            game.getDialogRouter().showConfirm(msg, new Runnable() {
                                @Override
                                public void run() {
                                    if (saveProfile.userData.spendDiamondOn(price, 16))  {
                                        // 如果钱够
                                        saveProfile.userData.addFragment(rest);
                                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                    } else {
                                        game.getDialogRouter().showDiamondShortage();
                                    }
                                }
                            });
                        }
                        return;
                    }
                    // Level 0 without a fragment cost cannot proceed. Otherwise levelupCost is
                    // indexed by level-1, so a level 1 artifact pays levelupCost[0], the same
                    // index refreshSlot displays.
                    if (level <= 0) return;
                    int c = slot.levelupCost[level-1];
                    GameController gc = ServiceLocator.get().getInstance(GameController.class);
                    // Slot 11 is paid in pink diamonds and opens the pink diamond purchase dialog
                    // on shortage; every other slot pays ordinary diamonds.
                    if (slot.id == 11) {
                        if (!gc.screen.getGameState().userData.spendPinkDiamondOn(c, 13)) {
                            gc.screen.getDialogRouter().showPinkDiamondPurchase();
                            return;
                        }
                    } else {
                        if (!gc.screen.getGameState().userData.spendDiamondOn(c, 5)) {
                            gc.screen.getDialogRouter().showDiamondShortage();
                            return;
                        }
                    }
                    gc.screen.getGameState().userData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                } break;
            }
        }
    };

    /**
     * Configures the panel from an EpicArtifactTable entry. The button shows only below maxLevel
     * and is enabled when the gating trigger is zero or fired. At level 0 that is slot.trigger
     * when it is nonzero, otherwise levelTriggers[level].
     */
    private void refreshSlot(EpicArtifactTable.EpicArtifactInfo slot) {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int level = saveProfile.userData.getEpicArtifactLevel(slot.id);
        Skin skin = assets.getSkin();
        TriggerManager tm = ServiceLocator.get().getInstance(TriggerManager.class);
        if (level < slot.maxLevel) {
            upgradeButton.setVisible(true);
            if (level == 0 && slot.trigger != 0) {
                if (!tm.isTriggered(slot.trigger)) {
                    upgradeButton.disable();
                } else {
                    upgradeButton.enable();
                }
            } else {
                int trigger = slot.levelTriggers[level];
                if (trigger == 0 || tm.isTriggered(trigger)) {
                    upgradeButton.enable();
                } else {
                    upgradeButton.disable();
                }
            }
        } else {
            upgradeButton.setVisible(false);
        }
        // Level 0 means locked: gray background, gray legend and name, and the icon's shader
        // switched on. Reaching level 1 restores the normal colours.
        if (level == 0) {
            setBackground(lockedBackground);
            legendLabel.setColor(Color.GRAY);
            nameLabel.setColor(Color.GRAY);
            icon.setUseShader(true);
        } else {
            setBackground(unlockedBackground);
            legendLabel.setColor(Color.valueOf("ffcb21"));
            nameLabel.setColor(Color.valueOf("9c7421"));
            icon.setUseShader(false);
        }
        icon.setDrawable(skin.getDrawable(slot.icon));
        nameLabel.setText(GameUtils.getText(slot.artName));
        descLabel.setText(GameUtils.getText(slot.artDesc));
        legendLabel.setText(GameUtils.getText(slot.legendName));

        // Level 0 shows the fragment unlock cost. Later levels show levelupCost[level-1], the same
        // amount clickListener charges.
        if (level == 0) {
            upgradeButton.useFragmentIcon();
            upgradeButton.setCostText(GameUtils.formatCompactNumber(slot.goldenFragment));
            upgradeButton.setActionText(GameUtils.getText("text_unlock"));
        } else {
            // Artifact 11 shows the pink diamond icon, matching the pink diamond spend in the
            // click handler.
            if (artifactId == 11) {
                upgradeButton.costIcon.setDrawable(skin.getDrawable("diamond_pink"));
            } else {
                upgradeButton.useDiamondIcon();
            }
            int cost = slot.levelupCost[level-1];
            upgradeButton.setCostText(String.valueOf(cost));
            upgradeButton.setActionText(GameUtils.getText("text_levelup"));
        }
        effectPanel.showLevelEffects(saveProfile, slot, level);
    }

    /**
     * Tries to pay longzSoul longzhu. On success it finishes the whole upgrade (level, refresh,
     * events) and returns true. false means nothing changed, so the caller falls back to the
     * diamond dialog.
     */
    private boolean trySpend(int longzSoul) {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        if (saveProfile.userData.spendLongzhuOn(longzSoul, 5)) {
            saveProfile.userData.upgradeEpicArtifact(artifactId);
            refresh();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            return true;
        }
        return false;
    }

    /**
     * Asks for confirmation with the diamond cost and artifact name. Diamonds are spent and the
     * level raised only inside the Runnable once the player confirms; a failed spend opens the
     * diamond shortage dialog.
     */
    private void startDiamondUpgrade(int diamond) {
        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        String msg = GameUtils.formatText("tip_upgrade_epic_artifact_diamond", diamond, DescText.artifactName(artifactId));
        final int c = diamond;
        controller.screen.getDialogRouter().showConfirm(msg, new Runnable() {
            @Override
            public void run() {
                if (controller.screen.getGameState().userData.spendDiamondOn(c, 5)) {
                    controller.screen.getGameState().userData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                } else {
                    controller.screen.getDialogRouter().showDiamondShortage();
                }
            }
        });
    }
    /**
     * Spends the fragments only after confirmation. If spendFragment fails, nothing changes and no
     * dialog is shown.
     */
    private void startFragmentUnlock(int fragment) {
        final GameController controller = ServiceLocator.get().getInstance(GameController.class);
        final int c = fragment;
        System.out.println("c=" + fragment);
        String msg = GameUtils.formatText("tip_unlock_epic_art_by_fragment", c, DescText.artifactName(artifactId));
        controller.screen.getDialogRouter().showConfirm(msg, new Runnable() {
            @Override
            public void run() {
                if (controller.screen.getGameState().userData.spendFragment(c)) {
                    controller.screen.getGameState().userData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                }
            }
        });
    }

    /**
     * Attaches the given listener to the effect panel, not to the upgrade button, so callers can
     * react to taps on the effect list.
     */
    public void setClickListener(EventListener l) {
        effectPanel.addListener(l);
    }

    /**
     * Chooses the branch in refresh() and in the click handler; set by the constructor and
     * setArtifactId.
     */
    int artifactId;
    public int getArtifactId() {return artifactId;}

    /**
     * Rebuilds every visible value from the saved state: the level number first, then the
     * per-artifact texts, button and effect list, then the prestige lock. Run it after any change
     * to level, currencies or triggers.
     */
    public void refresh() {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int level = saveProfile.userData.getEpicArtifactLevel(artifactId);
        TriggerManager tm = ServiceLocator.get().getInstance(TriggerManager.class);
        levelLabel.setText(String.valueOf(level));
        switch (artifactId) {
            // The button shows only while the current entry has a positive levelupCost. Whether it
            // is enabled depends on the next entry's trigger, matching the wand's hidden future
            // rows.
            case 1: { // 魔杖
                nameLabel.setText(GameUtils.getText("epic_artifact_wand_name"));
                descLabel.setText(GameUtils.getText("epic_artifact_wand_desc"));
                legendLabel.setText(GameUtils.getText("epic_artifact_wand_legend"));
                upgradeButton.useDiamondIcon();
                WeaponTable.WeaponLevel weapon = saveProfile.artifactWands.find(level);
                if (weapon.levelupCost<=0) {
                    upgradeButton.setVisible(false);
                } else {
                    WeaponTable.WeaponLevel nextWeapon = saveProfile.artifactWands.find(level+1);
                    upgradeButton.setCostText(String.valueOf(weapon.levelupCost));
                    upgradeButton.setVisible(true);
                    if (nextWeapon.trigger == 0 || tm.isTriggered(nextWeapon.trigger)) {
                        upgradeButton.enable();
                    } else {
                        upgradeButton.disable();
                    }
                }
                effectPanel.showWandEffects(saveProfile);
            }  break;
            // Visibility is decided by levelupCost, while the cost text shows levelupBall, the
            // longzhu amount trySpend tries first.
            case 2: {
                nameLabel.setText(GameUtils.getText("epic_artifact_hat_name"));
                descLabel.setText(GameUtils.getText("epic_artifact_hat_desc"));
                legendLabel.setText(GameUtils.getText("epic_artifact_hat_legend"));
                effectPanel.showHatEffects(saveProfile);
                upgradeButton.useLongzuIcon();
                TowerTable.TowerLevel t = saveProfile.flyDragons.getByLevel(level);
                if (t.levelupCost<=0) {
                    upgradeButton.setVisible(false);
                } else {
                    upgradeButton.setCostText(GameUtils.formatCompactNumber(t.levelupBall));
                    upgradeButton.setVisible(true);
                }
            } break;
            // Same layout as case 2, using contract upgrades and their longzhu cost.
            case 3: {
                legendLabel.setText(GameUtils.getText("epic_artifact_contract_legend"));
                nameLabel.setText(GameUtils.getText("epic_artifact_contract_name"));
                descLabel.setText(GameUtils.getText("epic_artifact_contract_desc"));
                effectPanel.showContractEffects(saveProfile);
                PetUpgradeTable.PetUpgrade upgrade = saveProfile.artifactContracts.findByLevel(level);
                upgradeButton.useLongzuIcon();
                if (upgrade.levelupCost <= 0) {
                    upgradeButton.setVisible(false);
                } else {
                    upgradeButton.setCostText(GameUtils.formatCompactNumber(upgrade.levelupBall));
                    upgradeButton.setVisible(true);
                }
            } break;
            // Same layout as case 2, using artifact hero skills.
            case 4: {// 技能
                nameLabel.setText(GameUtils.getText("epic_artifact_skill_name"));
                descLabel.setText(GameUtils.getText("epic_artifact_skill_desc"));
                legendLabel.setText(GameUtils.getText("epic_artifact_skill_legend"));
                upgradeButton.useLongzuIcon();
                ArtifactSkillTable.ArtifactSkill s = saveProfile.artifactHeroSkills.find(level);
                if (s.levelupCost<=0) {
                    upgradeButton.setVisible(false);
                } else {
                    upgradeButton.setCostText(GameUtils.formatCompactNumber(s.levelupBall));
                    upgradeButton.setVisible(true);
                }
                effectPanel.showSkillEffects(saveProfile);
            } break;
            // Same layout as case 2, using soul talents.
            case 5: { // 灵魂
                nameLabel.setText(GameUtils.getText("epic_artifact_soul_name"));
                descLabel.setText(GameUtils.getText("epic_artifact_soul_desc"));
                legendLabel.setText(GameUtils.getText("epic_artifact_soul_legend"));
                effectPanel.showSoulEffects(saveProfile);
                TalentTable.Talent t = saveProfile.artifactSouls.find(level);
                upgradeButton.useLongzuIcon();
                if (t.levelupCost<=0) {
                    upgradeButton.setVisible(false);
                } else {
                    upgradeButton.setCostText(GameUtils.formatCompactNumber(t.levelupBall));
                    upgradeButton.setVisible(true);
                }
            } break;
            // Any id without its own case needs an EpicArtifactTable entry; without one, only the
            // level label and the lock are updated.
            default: {
                EpicArtifactTable.EpicArtifactInfo slot = saveProfile.epicArtifacts.get(artifactId);
                if (slot != null)
                    refreshSlot(slot);
            } break;
        }
        // The lock applies only once the assistant exists. The price defaults to 0 for ids missing
        // from priceMap, so those unlock at any non-negative prestige. Example: price 5 with
        // prestige 3 shows the overlay.
        if (saveProfile.userData.hasAssistant) {
            // 解锁了老剑士
            int price = GameData.priceMap.get(artifactId, 0);
            if (price > saveProfile.userData.swman.getPrestige()) {
                // 未达解锁价格
                lockLabel.setText(GameUtils.formatText("tip_unlock_at_swordman_prestige", price));
                lockLabel.setVisible(true);
                lockOverlay.setVisible(true);
            } else {
                lockLabel.setVisible(false);
                lockOverlay.setVisible(false);
            }
        } else {
            lockLabel.setVisible(false);
            lockOverlay.setVisible(false);
        }
    }

    /**
     * The overlay and lock label are free actors, not table cells, so they are placed after
     * super.layout(). Example: a 500x800 panel with a 200x40 label puts the label at (150, 380)
     * and stretches the overlay over the whole panel.
     */
    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        lockLabel.setPosition((w-lockLabel.getWidth()) / 2, (h-lockLabel.getHeight()) / 2);
        lockOverlay.setSize(w, h);
    }

    /**
     * Only stores the id; nothing is redrawn until refresh() runs, and for ids 1 to 5 refresh does
     * not replace the icon chosen in buildUi.
     */
    public void setArtifactId(int artifactId) {
        this.artifactId = artifactId;
    }
}
