/*
 * Builds a scene2d panel where two gems sit in a left and a right slot, are compared and then
 * merged. Clicking a slot hands its gem back to the owning controller, and the synthesize button
 * charges coins and diamonds before resolving the merge through the Synthesizer service. refresh()
 * ties the parts together: it rechecks both slots against the save profile, highlights the gem
 * that pickBetter returns, turns the arrow toward it and rebuilds the attribute rows and cost
 * labels from a preview synthesis. Services are looked up through ServiceLocator at each use
 * rather than kept in fields. placeGem and removeGem only change slot contents, so the display
 * changes only once refresh() runs.
 */
package app.gem.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.battle.Synthesizer;
import app.data.DropTable;
import app.data.ForgeTable;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.GemForge;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.hit.TextButtonWidget;
import app.core.ServiceLocator;

/**
 * 宝石锻造面板：责任很单纯，负责锻造槽与属性对比显示
 */
public class GemForgePanel extends Table {


    Label titleLabel;
    GemSlot leftSlot;
    GemSlot rightSlot;
    CurrencyRow coinRow;
    CurrencyRow diamondRow;
    TextButton synthesizeButton;
    AttrList attrList;
    Image helpButton;
    Image arrowIcon;

    /**
     * Owner of this panel; it receives gems taken out of the slots, shows toast messages and is
     * refreshed after a synthesis.
     */
    ForgePanel controller;

    public GemForgePanel(ForgePanel controller) {
        this.controller = controller;
        // Called only after controller is assigned, and it runs before the field initializer below
        // is read inside it, so clickListener is already set when buildUi attaches it.
        buildUi();
    }

    /**
     * One listener is shared by both slots, the synthesize button and the help icon; it tells them
     * apart by comparing the listener actor's identity against the fields.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == leftSlot || actor == rightSlot) {
                GemSlot slot = (GemSlot) actor;
                GemForge.Gem gem = slot.getGem();
                // The gem is passed on even when the slot is empty, so the controller may receive
                // null here.
                controller.addGemAt(gem, 3);
                // Redraws this panel at once so the slot and attribute rows follow the
                // controller's change.
                refresh();
            } else if (actor == synthesizeButton) {
                synthesize();
            } else if (actor == helpButton) {
                controller.getGame().getGame().showHelp();
            }
        }
    };


    /**
     * Merges the two slotted gems: the weaker one is fed into the better one, the cost is checked
     * against the profile, then the result is resolved, announced and played back.
     */
    private void synthesize() {
        GemForge.Gem gem1 = leftSlot.getGem();
        GemForge.Gem gem2 = rightSlot.getGem();
        // Needs both slots filled; with one or none the click does nothing.
        if (gem1 == null || gem2 == null) {
            return;
        }
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);

        // The better gem becomes the target and the other one the material; the ternary picks
        // whichever of the two pickBetter did not return.
        GemForge.Gem gem = synth.pickBetter(gem1, gem2);
        Synthesizer.SynthContext data = synth.synthesize(gem, (gem1 == gem) ? gem2 : gem1);
        // The context's exp value is used as the coin cost and its count as the diamond cost, the
        // same pair the cost rows display.
        long needCoins = data.getExp();
        int needDiamonds = data.getCount();

        // Both balances are checked before either is spent, so a shortfall in one currency leaves
        // the other untouched.
        if (save.userData.getMoneyCount() < needCoins || save.userData.getDiamonds() < needDiamonds) {
            controller.getGame().getGame().getApp().getHud().showText(GameUtils.getText("text_condition_no"));
            return;
        }
        save.userData.spendMoneyOn(needCoins, 4);
        save.userData.spendDiamondOn(needDiamonds, 6); //扣金币，钻石

        // Currencies are deducted before the synthesis is resolved, and the outcome ratio is read
        // from the same context afterwards.
        synth.resolveSynthesis(data);
        String toastText = null;
        // Ratio decides the toast: for example 0.95 gives the big-success text, 0.4 the normal
        // one, and 0 or less the fail text.
        float value = data.getRatio();
        if (value > 0.9f) {
            toastText = GameUtils.getText("tip_synthesize_success_big");
        } else if (value > 0) {
            toastText = GameUtils.getText("tip_synthesize_success_normal");
        } else {
            toastText = GameUtils.getText("tip_synthesize_success_fail");
        }
        //锻造完成，在源宝石所在的槽播放特效
        boolean isGemAtLeft = leftSlot.getGem() == data.source;

        (isGemAtLeft ? leftSlot : rightSlot).playGlow();

        // The panel's own slots are not refreshed here; the controller's refresh is relied on to
        // update the display after the synthesis.
        controller.showMessage(toastText, Color.YELLOW);
        controller.refresh();

        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playSound("sfx_synthesize_gems.mp3");
    }

    /**
     * Lays out four rows top to bottom: title, the slot strip, the scrolling attribute list with a
     * 1-pixel divider under it, and the cost and button row. The help icon sits outside the table
     * layout.
     */
    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        Drawable background = skin.newDrawable("bg2");
        setBackground(UiUtils.wrapDrawable(background));

        // Loads the effects atlas before any GemSlot is built; each slot reads its glow region
        // from the same atlas path.
        assets.loadAtlas("pack/fx.atlas");
        defaults().space(8);

        titleLabel = new Label(GameUtils.getText("text_synthesize_gems"), assets.getLabelStyle());
        add(titleLabel).center().height(35);
        titleLabel.setFontScale(0.8f);
        row();

        Table indicesTable = new Table();
        Drawable indicatorImage = skin.newDrawable("bg_forge");
        indicesTable.setBackground(UiUtils.wrapDrawable(indicatorImage));

        leftSlot = new GemSlot();
        // Slot strip order is left slot, arrow, right slot; the arrow cell takes the spare width
        // so the two slots stay at the edges.
        indicesTable.add(leftSlot).padLeft(8);
        leftSlot.addListener(clickListener);

        arrowIcon = new Image(skin.getDrawable("arrow_left"));
        indicesTable.add(arrowIcon).expandX().center();

        rightSlot = new GemSlot();
        indicesTable.add(rightSlot).padRight(8);
        rightSlot.addListener(clickListener);

        // Centred origin makes the 180-degree turn in refresh() flip the arrow in place instead of
        // swinging it around a corner.
        arrowIcon.setOrigin(Align.center);

        attrList = new AttrList();
        ScrollPane attrListPane = new ScrollPane(attrList);
        // Horizontal scrolling is turned off and vertical scrolling kept, so the ten attribute
        // rows scroll up and down only.
        attrListPane.setScrollingDisabled(true, false);

        //Bottom row: synthesis cost and the synthesize button
        Table bottomTable = new Table();
        VerticalGroup stackGroup = new VerticalGroup();
        coinRow = new CurrencyRow(skin.getDrawable("coin"));
        stackGroup.addActor(coinRow);
        diamondRow = new CurrencyRow(skin.getDrawable("diamond"));
        stackGroup.addActor(diamondRow);
        stackGroup.left();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        Drawable buttonImage = skin.newDrawable("btn_darkgray_bg");
        buttonStyle.up = UiUtils.wrapDrawable(buttonImage);
        buttonStyle.font = assets.getGeneratedFont();

        // The cost column stretches and the button keeps a fixed 120 by 55 size at the right.
        bottomTable.add(stackGroup).expand().fill().padLeft(18);
        String desc = GameUtils.getText("text_synthesize");
        synthesizeButton = new TextButtonWidget(desc, buttonStyle);
        bottomTable.add(synthesizeButton).size(120, 55).padRight(10);
        synthesizeButton.getLabel().setFontScale(0.8f);
        synthesizeButton.addListener(clickListener);

        add(indicesTable).expandX().fillX().pad(0, 10, 0, 10).height(76);
        row();
        add(attrListPane).expand().fill().pad(0, 10, 0, 15);
        row();
        Image images = new Image(skin.getDrawable("line_white"));
        add(images).height(1).expandX().fillX().padLeft(10).padRight(10);
        row();
        add(bottomTable).expandX().fillX().padBottom(8);

        // Help icon is added with addActor at a fixed position (15, 400), so table layout does not
        // move it when the panel is resized.
        helpButton = new ImageWidget(skin.getDrawable("ic_help"));
        helpButton.pack();
        helpButton.setPosition(15, 400);
        helpButton.addListener(clickListener);
        addActor(helpButton);
    }

    /**
     * Puts a gem into the first empty slot, left before right. Returns false for null, for a gem
     * already in either slot (compared by identity) or when both slots are full.
     */
    public boolean placeGem(GemForge.Gem gem) {
        //Find the slot with a free space
        if (gem == null)
            return false;
        // Duplicate check runs first, so the same gem object can never end up in both slots.
        GemForge.Gem leftGem = leftSlot.getGem();
        if (leftGem == gem || rightSlot.getGem() == gem) {
            return false;
        }
        GemSlot target;
        if (leftGem == null) {
            target = leftSlot;
        } else {
            GemForge.Gem rightGem = rightSlot.getGem();
            if (rightGem == gem) {
                return false;
            }
            if (rightGem != null) {
                return false;
            } else {
                target = rightSlot;
            }
        }
        //Replaces the content of the slot.
        target.setGem(gem);
        return true;
    }


    /**
     * Identity check against both slots; null is never reported as contained, even though empty
     * slots hold null.
     */
    public boolean containsGem(GemForge.Gem gem) {
        if (gem == null)
            return false;
        if (leftSlot.getGem() == gem) {
            return true;
        } else return rightSlot.getGem() == gem;
    }

    /**
     * Order matters: icons are refreshed first because refreshIcon can clear a gem that no longer
     * exists in the profile, and the comparison below must see those cleared slots.
     */
    public void refresh() {
        Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
        //1. Updates the visual representations of the two gems
        leftSlot.refreshIcon();
        rightSlot.refreshIcon();

        GemForge.Gem left = leftSlot.getGem();
        GemForge.Gem right = rightSlot.getGem();

        //2. Calculates which gem is better to determine which one is highlighted
        GemForge.Gem better = synth.pickBetter(left, right);
        if (better == null) {
            //The best result is null, indicating that no gem is enabled
            leftSlot.setHighlighted(false);
            rightSlot.setHighlighted(false);
            arrowIcon.setVisible(false);
        } else {
            //Only one of the gems can be enabled.
            leftSlot.setHighlighted(left == better);
            rightSlot.setHighlighted(right == better);

            if (left != null && right != null) {
                //Point the arrow at the better gem.
                arrowIcon.setVisible(true);
                // Arrow image points left at rotation 0, so 0 marks the left gem as better and 180
                // turns it to the right one.
                arrowIcon.setRotation((left == better) ? 0 : 180);
            }
        }


        //3. Updates the attribute list.

        attrList.refresh(left, right);
    }

    /**
     * Empties whichever slot holds this exact gem object and returns true; returns false for null
     * or a gem in neither slot. The display does not change until refresh() runs.
     */
    public boolean removeGem(GemForge.Gem gem) {
        if (gem == null)
            return false;
        GemSlot target;
        if (leftSlot.getGem() == gem) {
            target = leftSlot;
        } else {
            if (rightSlot.getGem() == gem) {
                target = rightSlot;
            } else {
                return false;
            }
        }
        target.setGem(null);
        return true;
    }


    // Icon with an amount label, used for the synthesis cost
    class CurrencyRow extends Table {
        Image icon;
        Label amountLabel;

        public CurrencyRow(Drawable drawable) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            icon = new Image(drawable, Scaling.fit);
            add(icon).size(24).padRight(8);
            amountLabel = new Label("0", assets.getLabelStyle());
            // Fixed 130 by 30 label cell keeps both cost rows the same width whatever the amount
            // text.
            add(amountLabel).size(130, 30);
            amountLabel.setFontScale(0.7f);

        }

        public void setText(String text) {
            amountLabel.setText(text);
        }
    }


    //单条属性的显示：图标、进度条与数值、变化量
    private class GemAttrRow extends Table {
        Image icon;
        Label bonusLabel;
        Label deltaLabel;
        ProgressBar chanceBar;

        public GemAttrRow() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            icon = new Image(skin.getDrawable("tip_up"), Scaling.fit);
            // Placeholder texts and the 50 bar value are overwritten by AttrList.refresh before a
            // row is shown.
            bonusLabel = new Label("  +200%", assets.getLabelStyle());
            bonusLabel.setFontScale(0.6f);
            deltaLabel = new Label("+3%", assets.getLabelStyle());
            deltaLabel.setFontScale(0.6f);
            bonusLabel.setAlignment(Align.left);
            chanceBar = GameUtils.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            chanceBar.setValue(50f);
            // Background and filled part share a 26-pixel minimum height so the bar is tall enough
            // to sit behind the bonus label.
            chanceBar.getStyle().background.setMinHeight(26);
            chanceBar.getStyle().knobBefore.setMinHeight(26);
            chanceBar.getStyle().background.setLeftWidth(0);
            chanceBar.getStyle().background.setRightWidth(1);
            defaults().space(8);
            // 构造
            add(icon).size(15).center();
            Stack stack = new Stack();
            stack.add(chanceBar);
            stack.add(bonusLabel);
            add(stack).width(150).left();
            add(deltaLabel).expandX().right();
        }


        public void setPercent(float value) {
            chanceBar.setValue(value);
        }

        /**
         * Type 1 hides the icon, 2 shows tip_add and 3 shows tip_up; any other value leaves the
         * icon as it was.
         */
        public void setTipType(int type) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            switch (type) {
                case 1:
                    icon.setVisible(false);
                    break;
                case 2:
                    icon.setVisible(true);
                    icon.setDrawable(skin.getDrawable("tip_add"));
                    break;
                case 3:
                    icon.setVisible(true);
                    icon.setDrawable(skin.getDrawable("tip_up"));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Ten hidden rows are built once and reused by refresh(); rows are shown or hidden, never
     * added or removed.
     */
    class AttrList extends Table {

        public AttrList() {
            pad(6, 6, 6, 6).top();
            defaults().space(6);
            int maxAttrCount = 10;
            for (int i = 0; i < maxAttrCount; i++) {
                Actor actor = new GemAttrRow();
                actor.setVisible(false);
                add(actor).expandX().fillX();
                row();
            }
        }


        /**
         * First writes the current values of the better gem's attributes into rows 0 onward, then,
         * when a second gem exists, overlays the preview synthesis results on the same row indices
         * and hides every row past the last one used.
         */
        public void refresh(GemForge.Gem one, GemForge.Gem two) {

            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
            GemForge.Gem better = synth.pickBetter(one, two);
            //比大小
            if (better != null) {
                Array<GemForge.GemAttr> attrs = better.getAttrs();
                Array<Cell> cells = getCells();
                GemForge.Gem worse = (one == better) ? two : one;
                // Each attribute needs a row of its own, so at most ten attributes fit; a larger
                // count would index past the last cell.
                int visibleRowCount = attrs.size;
                for (int i = 0; i < attrs.size; i++) {
                    GemForge.GemAttr attr = attrs.get(i);
                    ForgeTable.ForgeRecipe r = save.gemAttributes.get(attr.attrId);
                    GemAttrRow actor = (GemAttrRow) cells.get(i).getActor();
                    actor.setVisible(true);
                    actor.deltaLabel.setVisible(false);
                    // Progress is scaled to percent for the bar, so 0.35 fills it to 35.
                    actor.setPercent(attr.getProgress() * 100); //进度
                    // Type 1 hides the tip icon; the preview loop below switches it back on for
                    // changed attributes.
                    actor.setTipType(1);
                    // Attribute id 6 shows the calculated value as is, with no offset for its
                    // recipe type.
                    if (attr.attrId == 6) { //修正宝石特殊属性的显示
                        actor.bonusLabel.setText("  " + GameUtils.formatText(r.desc, synth.calcValue(attr)));
                    } else {
                        float AttrValue = synth.calcValue(attr);
                        if (r.type == 4) {
                            // Recipe type 4 values are shown with 1 added, so a calculated 0.5 is
                            // displayed as 1.5.
                            AttrValue+=1;
                        }
                        actor.bonusLabel.setText("  " + GameUtils.formatText(r.desc, AttrValue));
                    }
                }
                if (worse != null) {
                    //显示淘汰宝石合成后的属性变化

                    Synthesizer.SynthContext result = synth.synthesize(better, worse);
                    // From here the number of preview results decides how many rows stay visible,
                    // not the better gem's own attribute count.
                    visibleRowCount = result.resultCount;
                    for (int i = 0; i < result.resultCount; i++) {
                        GemAttrRow actor = (GemAttrRow) cells.get(i).getActor();
                        // Result i is drawn onto row i, so the results list is expected to follow
                        // the same order as the better gem's attributes, with any new attributes
                        // after them.
                        Synthesizer.AttrResult attrResult = result.results.get(i);
                        // Type 0 results show no delta; the row keeps what the first loop wrote.
                        if (attrResult.type == 0) {
                            actor.deltaLabel.setVisible(false);
                            continue;
                        }
                        actor.setVisible(true);
                        actor.deltaLabel.setVisible(true);
                        //预计的属性
                        if (attrResult.type == 2) {
                            actor.setTipType(3);
                            if (attrResult.attributeId == 6) {
                                // For id 6 the level is shown in tenths, so an addLevel of 25
                                // reads 2.5; other attributes show addLevel as a percent.
                                actor.deltaLabel.setText(GameUtils.formatText("tip_add_value_second", attrResult.addLevel / 10f));
                            } else {
                                actor.deltaLabel.setText(GameUtils.formatText("tip_add_value_percent", attrResult.addLevel));
                            }
                        } else if (attrResult.type == 1) {
                            ForgeTable.ForgeRecipe r = save.gemAttributes.get(attrResult.attributeId);
                            actor.setTipType(2);
                            // Chance is truncated to a whole percent: a prob of 0.375 shows 37.
                            // The bar is emptied because the attribute is not yet owned.
                            actor.deltaLabel.setText(GameUtils.formatText("tip_success_chance", (int) (attrResult.prob * 100)));
                            actor.setPercent(0);
                            if (attrResult.attributeId == 6) {
                                actor.bonusLabel.setText("  " + GameUtils.formatText(r.desc, attrResult.addLevel / 10f));
                            } else {
                                if (r.type == 4) {
                                    // Type 4 levels are shown as a factor: an addLevel of 50
                                    // becomes 50/100 + 1 = 1.5.
                                    actor.bonusLabel.setText("  " + GameUtils.formatText(r.desc, attrResult.addLevel / 100f + 1));
                                } else {
                                    actor.bonusLabel.setText("  " + GameUtils.formatText(r.desc, attrResult.addLevel));
                                }
                            }

                        }
                        // Cost labels are written inside the loop for each result whose type is
                        // not 0, so when every result is type 0 they keep the previous text.
                        GemForgePanel.this.coinRow.setText(GameUtils.formatCompactNumber(result.getExp()));
                        GemForgePanel.this.diamondRow.setText(String.valueOf(result.getCount()));
                    }

                }
                // Rows past the last one used are hidden; with one gem only the better gem's
                // attributes stay visible.
                for (int i = visibleRowCount; i < cells.size; i++) {
                    cells.get(i).getActor().setVisible(false);
                }

            } else {
                //全隐藏
                Array<Cell> cells = getCells();
                for (int i = 0; i < cells.size; i++) {
                    cells.get(i).getActor().setVisible(false);
                }
            }

        }
    }


    /**
     * Slot showing one gem icon, a normal or highlighted background and a glow effect. It holds a
     * gem reference that callers set and read by identity.
     */
    class GemSlot extends Table implements Hittable {
        GemForge.Gem gem;
        Drawable normalBg; //正常状态显示的背景
        Drawable highlightBg; //高亮状态显示的背景
        Image gemIcon;
        Image glowImage;

        public GemSlot() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            TextureAtlas atlas = assets.loadAtlas("pack/fx.atlas");
            normalBg = skin.getDrawable("slot_forge1");
            highlightBg = skin.getDrawable("slot_forge2");
            setBackground(normalBg);

            glowImage = new Image(atlas.findRegion("fx_recycle_orb"));
            glowImage.setScaling(Scaling.fit);
            glowImage.setSize(80, 80);
            // Glow is 80 by 80, larger than the 64-pixel icon cell, and is offset slightly so it
            // spreads past the slot edges. It is added before the icon, so the icon draws on top
            // of it.
            glowImage.setPosition(-3, -5);
            glowImage.setOrigin(glowImage.getWidth() / 2f, glowImage.getHeight() / 2f);
            glowImage.setVisible(false);

            addActor(glowImage);

            gemIcon = new Image();
            gemIcon.setScaling(Scaling.fit);
            add(gemIcon).size(64);
        }

        public GemForge.Gem getGem() {
            return gem;
        }

        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            // Returning false means this slot never handles input through Hittable; clicks arrive
            // through the panel's ClickListener.
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Drops the gem reference when the profile's gem model no longer finds its id, then shows
         * or hides the icon to match. The icon name comes from the gemNames entry for the gem's
         * nameId.
         */
        public void refreshIcon() {
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            if (gem != null) {
                //当前宝石不存在
                if (save.userData.gemModel.getGemById(gem.id) == null) {
                    gem = null;
                }
            }
            if (gem == null) {
                gemIcon.setVisible(false);
            } else {
                GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
                Skin skin = assets.getSkin();
                gemIcon.setVisible(true);
                DropTable.DropEntry entry = save.gemNames.get(gem.nameId);
                gemIcon.setDrawable(skin.getDrawable(entry.icon));
            }
        }

        public void setGem(GemForge.Gem gem) {
            this.gem = gem;
        }

        public void setHighlighted(boolean value) {
            setBackground(value ? highlightBg : normalBg);
        }

        /**
         * Plays a one-shot glow: fade in over 0.2 s, hold 1 s, fade out over 0.5 s, then hide,
         * while it spins 180 degrees per second.
         */
        public void playGlow() {
            glowImage.setVisible(true);
            ParallelAction action = Actions.parallel(
                    Actions.forever(Actions.rotateBy(+180f, 1.0f)),
                    Actions.sequence(
                            Actions.alpha(0f),
                            Actions.fadeIn(0.2f, Interpolation.pow2Out),
                            Actions.delay(1f), //显示1s
                            Actions.fadeOut(0.5f, Interpolation.pow2Out),
                            Actions.hide()
                    )
            );
            // Forever rotation never ends on its own, so earlier actions are cleared before a new
            // glow starts; without this repeated plays would stack their spins.
            glowImage.clearActions();
            glowImage.addAction(action);
        }
    }


}
