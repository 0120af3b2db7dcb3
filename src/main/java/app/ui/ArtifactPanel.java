/*
 * Builds a card for one upgradeable unit: an icon, name, level, up to five stars, a tooltip
 * comparing current-tier effects with next-tier effects, and a level-up button laid over the card
 * at a fixed spot. The constructor lays out widgets with placeholder text from the shared skin.
 * setArtifact then fills them from a UnitTable.Unit. It picks the button's coin icon, cost and
 * background from the save profile, and maps the unit's type to one to four localized effect
 * lines. Callers attach behavior through addSlotListener and addTooltipListener. After
 * setArtifact, both the button and the tooltip carry the unit as their user object, so a listener
 * can tell which unit it belongs to.
 */
package app.ui;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.UnitTable;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.ui4.Grid;
import app.hit.Hittable;
import app.core.Localizer;
import app.core.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class ArtifactPanel extends Table {
    /**
     * The unit last passed to setArtifact, null until then; the type switch reads its effect
     * values back through this field.
     */
    UnitTable.Unit item;

    /**
     * Kept so that setArtifact can apply the same drawable again at its end.
     */
    Drawable background;
    Image icon;
    /**
     * Despite the field's name, setArtifact writes the unit's localized name here; "44444" is only
     * shown until then.
     */
    Label countLabel;
    Label levelLabel;
    /**
     * One row of five star images; setArtifact shows the first item.level of them and hides the
     * rest.
     */
    Grid starBar;

    ArtifactTip tooltip;
    /**
     * Added with addActor rather than placed in a cell, so the table's layout never sizes or moves
     * it.
     */
    LevelUpButton slot;

    public ArtifactPanel() {
        // Fetched from ServiceLocator, so GameAssets must be registered before any panel is
        // constructed.
        final var assets = ServiceLocator.get().getInstance(GameAssets.class);
        final var skin = assets.getSkin();
        setBackground(background = UiUtils.wrapDrawable(skin.newDrawable("artifact_bg")));
        // First cell of the top row, a 100x100 icon; "ic_artifact1" is replaced by the unit's own
        // icon in setArtifact.
        add(icon = new Image(skin.getDrawable("ic_artifact1"))).size(100).pad(8, 15, 5, 10);
        var tb = new Table();
        tb.left();
        tb.defaults().space(4);
        // The second cell of the top row is a left-aligned column holding the name, level and
        // stars, with 4 pixels between them.
        tb.add(countLabel = new Label("44444", assets.getLabelStyle())).left();
        countLabel.setColor(Color.valueOf("ffcb21"));
        countLabel.setFontScale(0.8f);
        tb.row();
        tb.add(levelLabel = new Label("Lv.1", assets.getLabelStyle())).left();
        levelLabel.setColor(Color.valueOf("ffcb21"));
        levelLabel.setFontScale(0.8f);
        tb.row();
        starBar = new Grid(1, 5);
        starBar.setSpacing(4, 0);
        for (int i = 0; i < 5; i++) {
            starBar.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
        }
        tb.add(starBar);
        // The text column takes all spare width in the top row and sits at the bottom of its cell.
        add(tb).expandX().fillX().bottom().padLeft(2).padBottom(10);
        row();
        // Second row: the tooltip spans both top-row columns and takes all remaining space.
        add(tooltip = new ArtifactTip()).expand().fill().colspan(2).pad(5, 20, 10, 10);

        // Until setArtifact runs, the button shows a cost of "100" with the "longzu" coin icon.
        slot = new LevelUpButton();
        slot.setCoinIcon(assets.getSkin().getDrawable("longzu"));
        slot.setTitle(GameUtils.getText("text_lv") + "+1");
        slot.setSize(95, 75);
        // These are absolute coordinates in the panel's local space, because the button is outside
        // the cell grid. They do not follow changes to the panel's size.
        slot.setPosition(245, 170);
        slot.setTitleColor(Color.WHITE);
        slot.setCost("100");
        slot.setTitleScale(0.8f);

        // As the last child added, the button is drawn above every cell and is checked first when
        // libGDX hit-tests children in reverse order.
        addActor(slot);
    }

    /**
     * The button's user object is the current unit after setArtifact, so the listener can read it
     * from the button.
     */
    public void addSlotListener(EventListener eventListener) {
        slot.addListener(eventListener);
    }

    /**
     * As with the button, the tooltip's user object is set to the current unit in setArtifact.
     */
    public void addTooltipListener(EventListener eventListener) {
        tooltip.addListener(eventListener);
    }



    /**
     * Each call overwrites the texts, stars, tooltip rows and button state for the new unit, so
     * one panel can be reused. The coin icon and the button background change only for currency
     * codes 3, 4 and 7. A null item throws NullPointerException at the hasNextLevel check.
     */
    public void setArtifact(UnitTable.Unit item) {
        final var skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        this.item = item;
        // Set before anything else, so listeners see the new unit as soon as this call runs.
        this.slot.setUserObject(item);
        this.tooltip.setUserObject(item);

        // A unit with no next level gets a hidden button, and the tooltip's next-tier column is
        // hidden further down.
        if (item.hasNextLevel()) {
            // The undiscounted cost is written first; the currency-3 branch below overwrites it
            // with the discounted value.
            this.slot.setCost(GameUtils.formatCompactNumber(
                    item.getPrevLevelupCost()
            ));
            slot.setVisible(true);
            // Codes other than 3, 4 and 7 leave the icon from the previous call, or the
            // constructor's "longzu".
            if (item.levelupCurrency == 3) {
                slot.setCoinIcon(skin.getDrawable("diamond"));
            } else if (item.levelupCurrency == 4) {
                slot.setCoinIcon(skin.getDrawable("longzu"));
            } else if (item.levelupCurrency == 7) {
                slot.setCoinIcon(skin.getDrawable("fragment_golden"));
            }
            // Each handled currency compares the cost against its matching balance in the save
            // profile. An affordable cost gets the normal background and any other gets the gray
            // one. The button stays visible and keeps its listeners either way.
            final var sd = ServiceLocator.get().getInstance(SaveProfile.class);
            if (item.levelupCurrency == 3) {
                var cost = item.getPrevLevelupCost();
                // the diamond price may be discounted
                if (sd.userData.isLandUnlocked()) {
                    // Example: a base cost of 300 becomes 150 when the land is unlocked, or 100
                    // when a pending trace exists as well.
                    cost = cost / (sd.userData.hasPendingTrace() ? 3 : 2);
                }
                slot.setCost(GameUtils.formatCompactNumber(cost));
                // The check uses the discounted cost, so with 150 diamonds a 300 base cost counts
                // as affordable after halving.
                if (cost <= sd.userData.getDiamonds()) {
                    slot.showNormalBackground();
                } else {
                    slot.showGrayBackground();
                }
            } else if (item.levelupCurrency == 4) {
                // Codes 4 and 7 show the undiscounted cost set above and check that same cost
                // against their balance.
                if (item.getPrevLevelupCost() <= sd.userData.getLongzhuCount()) {
                    slot.showNormalBackground();
                } else {
                    slot.showGrayBackground();
                }
            } else if (item.levelupCurrency == 7) {
                if (item.getPrevLevelupCost() <= sd.userData.getFragmentCounter()) {
                    slot.showNormalBackground();
                } else {
                    slot.showGrayBackground();
                }
            }
        } else {
            // The button's old cost and icon remain but are not drawn.
            slot.setVisible(false);
        }
        // item.icon must name a drawable in the skin; Skin.getDrawable throws GdxRuntimeException
        // for an unknown name.
        icon.setDrawable(skin.getDrawable(item.icon));
        countLabel.setText(GameUtils.getText(item.name));
        levelLabel.setText(GameUtils.formatText("tip_lv", item.level));
        tooltip.setTitle(GameUtils.getText(item.desc));

        final var lz = ServiceLocator.get().getInstance(Localizer.class);
        int currTier = item.level;
        // 0 tells setNextTier there is no next tier, which hides the level header and every
        // right-hand row.
        int nextTier = item.hasNextLevel() ? item.level + 1 : 0;

        var starChildren = starBar.getChildren();
        // Example: level 3 shows stars 0 to 2 and hides 3 and 4; level 0 hides all five; any level
        // above 5 shows all five.
        for (int i = 0; i < starChildren.size; i++) {
            starChildren.get(i).setVisible(i < item.level);
        }

        // The type decides the localizer keys and how many effect rows appear. Types 1 and 6 fill
        // four rows, and 10, 11 and 15 fill two. Every other case fills one, with 8 and 9 sharing
        // one. A type outside 1 to 15 matches no case, so the tooltip keeps the level and effect
        // rows from the previous call.
        switch (item.type) {
            case 1: {
                // The left column uses the getPrevParamF values for the current level; the right
                // column uses the getNextParamF values.
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_hp_add", this.item.getPrevParamF1()),
                        lz.format("tip_dmg_add", this.item.getPrevParamF2()),
                        lz.format("tip_cri_dmg", this.item.getPrevParamF3()),
                        lz.format("tip_cri_chance", this.item.getPrevParamF4())
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_hp_add", this.item.getNextParamF1()),
                            lz.format("tip_dmg_add", this.item.getNextParamF2()),
                            lz.format("tip_cri_dmg", this.item.getNextParamF3()),
                            lz.format("tip_cri_chance", this.item.getNextParamF4())
                    );
                } else {
                    // Passing 0 and four nulls hides the right-hand level header, all arrows and
                    // all right-hand texts.
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 2: {
                // The three null arguments hide rows 2 to 4, so only one effect row is shown.
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_dmg_reduce", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_dmg_reduce", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 3: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_bomb_prob", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_bomb_prob", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 4: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_time_reduce", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_time_reduce", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 5: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_money_wealth", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_money_wealth", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 6: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_hp_add", this.item.getPrevParamF1()),
                        lz.format("tip_dmg_add", this.item.getPrevParamF2()),
                        lz.format("tip_cri_dmg", this.item.getPrevParamF3()),
                        lz.format("tip_cri_chance", this.item.getPrevParamF4())
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_hp_add", this.item.getNextParamF1()),
                            lz.format("tip_dmg_add", this.item.getNextParamF2()),
                            lz.format("tip_cri_dmg", this.item.getNextParamF3()),
                            lz.format("tip_cri_chance", this.item.getNextParamF4())
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 7: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_hp_reduce", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_hp_reduce", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            // Types 8 and 9 both display a single "tip_money_reduce" row.
            case 8:
            case 9: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_money_reduce", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_money_reduce", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 10: {
                // Two rows here: the third and fourth rows are hidden by the null arguments.
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_sp_revive", this.item.getPrevParamF1()),
                        lz.format("tip_sp_add", this.item.getPrevParamF2()),
                        null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_sp_revive", this.item.getNextParamF1()),
                            lz.format("tip_sp_add", this.item.getNextParamF2()),
                            null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 11: {
                // Two rows, pairing "tip_hp_reduce" with "tip_dmg_reduce" from the first two
                // parameters.
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_hp_reduce", this.item.getPrevParamF1()),
                        lz.format("tip_dmg_reduce", this.item.getPrevParamF2()),
                        null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_hp_reduce", this.item.getNextParamF1()),
                            lz.format("tip_dmg_reduce", this.item.getNextParamF2()),
                            null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 12: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_money_add", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_money_add", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 13: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_bonus_add", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_bonus_add", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            case 14: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_count", this.item.getPrevParamF1()),
                        null, null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_count", this.item.getNextParamF1()),
                            null, null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
                break;
            }
            // As the last case, this one needs no break.
            case 15: {
                tooltip.setCurrentTier(currTier,
                        lz.format("tip_chant_duration_reduce", this.item.getPrevParamF1()),
                        lz.format("tip_orb_cast_reduce", this.item.getPrevParamF2()),
                        null, null
                );
                if (item.hasNextLevel()) {
                    tooltip.setNextTier(nextTier,
                            lz.format("tip_chant_duration_reduce", this.item.getNextParamF1()),
                            lz.format("tip_orb_cast_reduce", this.item.getNextParamF2()),
                            null, null
                    );
                } else {
                    tooltip.setNextTier(0, null, null, null, null);
                }
            }
        }

        // Applies the background drawable stored by the constructor again.
        setBackground(background);
    }

    /**
     * A three-column grid: a title row, a row of level labels, then four effect rows. Each effect
     * row has a 140-wide current-tier text, an expanding middle cell with a "->" arrow and a
     * 140-wide next-tier text. Rows 3 and 4 start hidden, and the setters show or hide each label
     * separately.
     */
    private class ArtifactTip extends Table implements Hittable {
        Label title;
        Label lv1Label;
        /**
         * Left-column effect texts, one per row; they show whatever text setCurrentTier passes,
         * not only HP values.
         */
        Label hp1Before, hp2Before, hp3Before, hp4Before;
        Label hp1After, hp2After, hp3After, hp4After;
        Label lv2Label;
        /**
         * Middle-column arrows, shown only when the row's next-tier text is present.
         */
        Label arrow1, arrow2, arrow3, arrow4;

        public ArtifactTip() {
            final var assets = ServiceLocator.get().getInstance(GameAssets.class);
            final Label.LabelStyle labelStyle = assets.getLabelStyle();
            final var yellow = Color.valueOf("efaa00");
            final var gray = Color.valueOf("b4b7b8");

            // Negative vertical padding on every cell packs the rows closer than the label heights
            // alone would.
            defaults().padTop(-3).padBottom(-3);

            // The title spans all three columns, so it can be wider than either text column.
            add(title = new Label("", assets.getLabelStyle())).colspan(3).left().padBottom(4);
            title.setFontScale(0.7f);
            row();

            add(lv1Label = new Label("Lv.1", labelStyle)).width(140);
            lv1Label.setFontScale(0.7f);
            lv1Label.setAlignment(Align.left);
            lv1Label.setColor(yellow);

            // An empty expanding cell pushes the two level labels to the outer columns above their
            // effect texts.
            add().expandX();

            add(lv2Label = new Label("Lv.2", labelStyle)).width(140);
            lv2Label.setFontScale(0.7f);
            lv2Label.setAlignment(Align.left);
            lv2Label.setColor(gray);
            row();

            add(hp1Before = new Label("HP + 10%", labelStyle)).width(140);
            hp1Before.setFontScale(0.7f);
            hp1Before.setAlignment(Align.left);
            hp1Before.setColor(yellow);

            // The arrow cell takes the spare width, so the two fixed 140-wide columns sit at the
            // edges.
            add(arrow1 = new Label("->", labelStyle)).expandX().center();
            arrow1.setFontScale(0.7f);

            add(hp1After = new Label("HP + 20%", labelStyle)).width(140);
            hp1After.setFontScale(0.7f);
            hp1After.setAlignment(Align.left);
            hp1After.setColor(gray);
            row();

            add(hp2Before = new Label("HP + 10%", labelStyle)).width(140);
            hp2Before.setFontScale(0.7f);
            hp2Before.setAlignment(Align.left);
            hp2Before.setColor(yellow);

            add(arrow2 = new Label("->", labelStyle)).expandX().center();
            arrow2.setFontScale(0.7f);

            add(hp2After = new Label("HP + 20%", labelStyle)).width(140);
            hp2After.setFontScale(0.7f);
            hp2After.setAlignment(Align.left);
            hp2After.setColor(gray);
            row();

            add(hp3Before = new Label("HP + 10%", labelStyle)).width(140);
            hp3Before.setFontScale(0.7f);
            hp3Before.setAlignment(Align.left);
            hp3Before.setColor(yellow);

            add(arrow3 = new Label("->", labelStyle)).expandX().center();
            arrow3.setFontScale(0.7f);

            add(hp3After = new Label("HP + 20%", labelStyle)).width(140);
            hp3After.setFontScale(0.7f);
            hp3After.setAlignment(Align.left);
            hp3After.setColor(gray);
            row();

            add(hp4Before = new Label("HP + 10%", labelStyle)).width(140);
            hp4Before.setFontScale(0.7f);
            hp4Before.setAlignment(Align.left);
            hp4Before.setColor(yellow);

            add(arrow4 = new Label("->", labelStyle)).expandX().center();
            arrow4.setFontScale(0.7f);

            add(hp4After = new Label("HP + 20%", labelStyle)).width(140);
            hp4After.setFontScale(0.7f);
            hp4After.setAlignment(Align.left);
            hp4After.setColor(gray);

            // Hidden actors keep their cells in a libGDX Table, so rows 3 and 4 still take up
            // space while invisible.
            hp3Before.setVisible(false);
            arrow3.setVisible(false);
            hp3After.setVisible(false);
            hp4Before.setVisible(false);
            arrow4.setVisible(false);
            hp4After.setVisible(false);

            // Registered with UiUtils for hit handling, like ShaderTable.
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            // The hit area is the tip's own bounds as computed by UiUtils.
            return UiUtils.getBounds(this);
        }

        /**
         * The level text is always rewritten. Each non-null effect sets and shows its row's left
         * label, and each null hides that label.
         */
        public void setCurrentTier(int lv, String effect1, String effect2, String effect3, String effect4) {
            lv1Label.setText(GameUtils.formatText("tip_lv", lv));
            if (effect1 != null) {
                hp1Before.setText(effect1);
                hp1Before.setVisible(true);
            } else {
                hp1Before.setVisible(false);
            }
            if (effect2 != null) {
                hp2Before.setText(effect2);
                hp2Before.setVisible(true);
            } else {
                hp2Before.setVisible(false);
            }
            if (effect3 != null) {
                hp3Before.setText(effect3);
                hp3Before.setVisible(true);
            } else {
                hp3Before.setVisible(false);
            }
            if (effect4 != null) {
                hp4Before.setText(effect4);
                hp4Before.setVisible(true);
            } else {
                hp4Before.setVisible(false);
            }
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        /**
         * When lv is above 0 the right-hand level header shows; otherwise the header and every
         * arrow and right-hand label are hidden. The per-row null checks then decide each row on
         * its own. So lv above 0 with a null still hides that row, and lv 0 with text would show
         * rows without a header; setArtifact only ever pairs 0 with four nulls.
         */
        public void setNextTier(int lv, String hp1, String hp2, String hp3, String hp4) {
            if (lv > 0) {
                lv2Label.setVisible(true);
                lv2Label.setText(GameUtils.formatText("tip_lv", lv));
            } else {
                lv2Label.setVisible(false);
                arrow1.setVisible(false);
                hp1After.setVisible(false);
                arrow2.setVisible(false);
                hp2After.setVisible(false);
                arrow3.setVisible(false);
                hp3After.setVisible(false);
                arrow4.setVisible(false);
                hp4After.setVisible(false);
            }

            // The arrow and the right-hand label always appear or disappear together.
            if (hp1 != null) {
                arrow1.setVisible(true);
                hp1After.setVisible(true);
                hp1After.setText(hp1);
            } else {
                arrow1.setVisible(false);
                hp1After.setVisible(false);
            }
            if (hp2 != null) {
                arrow2.setVisible(true);
                hp2After.setVisible(true);
                hp2After.setText(hp2);
            } else {
                arrow2.setVisible(false);
                hp2After.setVisible(false);
            }
            if (hp3 != null) {
                arrow3.setVisible(true);
                hp3After.setVisible(true);
                hp3After.setText(hp3);
            } else {
                arrow3.setVisible(false);
                hp3After.setVisible(false);
            }
            if (hp4 != null) {
                arrow4.setVisible(true);
                hp4After.setVisible(true);
                hp4After.setText(hp4);
            } else {
                arrow4.setVisible(false);
                hp4After.setVisible(false);
            }
        }
    }
}
