/*
 * Shows one gem in a dialog, runs a timed appraisal, and then lets the player sell the gem for
 * diamonds or pay to unlock attribute removal. showGem fills the labels and the AttributeTable
 * rows. When asked to appraise, it disables selling and sets the appraising flag. act then counts
 * time and, once the duration passes, shows the price from Synthesizer.calcPower and enables the
 * sell button. The sell and clear buttons share one listener that routes a prompt and a Runnable
 * through screen.showConfirm. The attribute rows share a listener that opens gem removal only
 * while the save's clearGem flag is set.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import app.battle.GameUtils;
import app.battle.Synthesizer;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.DropTable;
import app.data.ForgeTable;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.GemForge;
import app.hit.DrawableWidget;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import app.ui.effects.FixedSizeWidget;

public class GemTraderPanel extends BaseDialog {
    /**
     * Label colours for the header rows that GemSlot.setLevel draws for level 2 (primary) and
     * level 3 (secondary).
     */
    Color primary = Color.valueOf("0cdfe1"), secondary = Color.valueOf("e69f30");
    ShaderActor gemActor;
    Image gemBackground;
    Label priceLabel, nameLabel, levelLabel;
    Image gemIcon;
    TextButtonWidget sellButton;
    DrawableWidget clearButton;
    /**
     * elapsed, tickTimer and duration are in seconds and only advance in act while appraising is
     * true; showGem resets elapsed and picks duration.
     */
    float elapsed;
    float tickTimer;
    float duration;
    boolean appraising;
    /**
     * Gem currently on display, set by showGem; both listeners and act read it, so showGem must
     * run before the dialog can be clicked or appraise.
     */
    GemForge.Gem gem;
    AttributeTable attributeTable;
    DialogRouter screen;
    public GemTraderPanel(DialogRouter screen) {
        super(screen.getSkin());
        this.screen = screen;
        createUi();
    }
    /**
     * One listener serves both sellButton and clearButton and tells them apart by the listener
     * actor. Each branch only builds a prompt text and a Runnable; nothing is sold or spent until
     * the player confirms in screen.showConfirm. Any other actor returns without a prompt.
     */
    ClickListener sellListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor t = event.getListenerActor();
            String tip = null;
            Runnable r = null;
            if (t == sellButton) {
                // The button stays disabled while appraising, so a click before the price is known
                // returns here with no sound and no prompt.
                if (sellButton.isDisabled()) {
                    return;
                }
                final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                SoundManager s = ServiceLocator.get().getInstance(SoundManager.class);
                s.playClick();
                // Once warlockDealDone is set, selling a gem with nameId 306 only shows a 5-second
                // countdown with no callback and skips the confirmation entirely.
                if (save.userData.warlockDealDone && gem.nameId == 306) {
                    screen.getApp().getHud().showCountdown(5, null);
                    return; 
                } else {
                    tip = GameUtils.getText("tip_prompt_confirm_text");
                    r = new Runnable() {
                        @Override
                        public void run() {
                            // The dialog closes first. The price is then recomputed with calcPower
                            // at confirm time instead of being read back from priceLabel.
                            hide();
                            int price = ServiceLocator.get().getInstance(Synthesizer.class).calcPower(gem);
                            // The && chain short-circuits, so removeGem runs only when the price
                            // is positive and canGainDiamonds allows it. If any part is false, the
                            // player sees only the dialog closing.
                            if (price > 0 && save.userData.canGainDiamonds(price) && save.userData.gemModel.removeGem(gem)) {
                                // the black warlock gem plays a scene with its own music instead of paying out
                                if (gem.nameId == 306) {
                                    SoundManager s = ServiceLocator.get().getInstance(SoundManager.class);
                                    Music m = null;
                                    // New music plays only when music is enabled; otherwise m
                                    // stays null and the countdown callback skips stop and
                                    // dispose.
                                    if (s.isMusicEnabled()) {
                                        s.pause();
                                        m = Gdx.audio.newMusic(Gdx.files.internal("bgm_black_warlock.mp3"));
                                        m.setLooping(true);
                                        m.setVolume(s.getMusicVolume());
                                        m.play();
                                    }
                                    // Captured as a final copy because the anonymous Runnable
                                    // below cannot use the reassigned local m.
                                    final Music finalMusic = m;
                                    screen.getApp().getHud().showCountdown(4, new Runnable() {
                                        @Override
                                        public void run() {
                                            // After the 4-second countdown this starts chapter
                                            // index 107 with argument 1, then stops and disposes
                                            // the looping track so it does not keep playing or
                                            // leak.
                                            GameUtils.startMission(save.chapters.get(107), 1);
                                            if (finalMusic != null) {
                                                finalMusic.stop();
                                                finalMusic.dispose();
                                            }
                                        }
                                    });
                                } else {
                                    // A normal sale credits the price under source code 6, shows
                                    // the diamond_light banner with the amount, plays the diamond
                                    // sound and posts events 1016 and 1007 with no payload.
                                    save.userData.addDiamondSrc(price, 6);
                                    AnimationTable.AnimationEntry spriteRes = save.spriteRes.getAnimation("diamond_light");
                                    Animation<TextureRegion> ani = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(spriteRes);
                                    ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(ani, price);
                                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                }
                            }
                        }
                    };
                }
            } else if (t == clearButton) {
                SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                // Once removal is unlocked this branch does nothing; showGem also hides the button
                // in that state.
                if (save.userData.clearGem) {
                    return;
                }
                tip = GameUtils.getText("tip_clear_gem");
                r = new Runnable() {
                    @Override
                    public void run() {
                        // If spendDiamondOn(2000, 12) returns false, the flag stays unset and the
                        // dialog is unchanged.
                        if (!save.userData.spendDiamondOn(2000, 12)) {
                            return;
                        }
                        save.userData.clearGem = true;
                        // Re-showing without appraisal refreshes the view for the unlocked state:
                        // it hides clearButton and lets populate show remove icons on secondary
                        // rows.
                        showGem(gem, false);
                    }
                };
            } else {
                return;
            }
            // r is never null here because every branch that leaves it unset has already returned.
            screen.showConfirm(tip, r);
        }
    };
    /**
     * Each GemSlot gets this listener. Only rows that hold an attribute react, and populate gives
     * attributes only to secondary rows, so only secondary attributes can be removed.
     */
    ClickListener slotListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            GemSlot c = (GemSlot)event.getListenerActor();
            GemForge.GemAttr attr = c.getAttribute();
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            if (attr != null && c.level != 2 && save.userData.clearGem) {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                screen.showGemRemove(gem, attr);
            }
        }
    };

    /**
     * Builds a left panel (title, skeleton over a light background, price row) and a right panel
     * (name header, attribute table). The sell button spans both columns beneath them. clearButton
     * is added with addActor at (7, 47), so it sits on top of the left panel outside its table
     * layout.
     */
    private void createUi() {
        GameAssets g = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        Table left = new Table();
        left.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));

        HorizontalGroup titleGroup = new HorizontalGroup();
        titleGroup.space(10);
        titleGroup.addActor(new Image(skin.getDrawable("pleft")));
        Label title = new Label(GameUtils.getText("text_gem_trader"), g.getLabelStyle());
        titleGroup.addActor(title);
        title.setFontScale(0.8f);
        titleGroup.addActor(new Image(skin.getDrawable("pright")));

        // The black_warlock skeleton is the gem display; showGem swaps its track 0 between the
        // looping idle and appraisal animations.
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("black_warlock");
        gemActor = new ShaderActor(g.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        gemActor.getStateMachine().setAnimation(0, "idle", true);
        gemActor.getModel().getRootBone().setScale(1.5f);
        gemActor.setOffset(100.0f, 100.0f);

        gemBackground = new Image(g.loadTexture("textures/light_bg.png"));
        gemBackground.setScaling(Scaling.fit);
        // The origin is the centre of the 200-unit display cell, so the rotateBy actions in
        // showGem spin the light around its middle.
        gemBackground.setOrigin(100.0f, 100.0f);
        Stack display = new Stack();
        display.add(gemBackground);
        display.add(gemActor);

        Table resultTable = new Table();
        resultTable.defaults().space(5);
        Label label = new Label(GameUtils.getText("text_gem_appraisal_result"), g.getLabelStyle());
        resultTable.add(label).expandX().left();
        label.setFontScale(0.8f);
        resultTable.add(priceLabel = new Label("180", g.getLabelStyle())).padRight(6);
        priceLabel.setFontScale(0.8f);
        resultTable.add(new Image(skin.getDrawable("diamond"))).size(25);

        left.add(titleGroup).expandX().center().padTop(10);
        left.row();
        left.add(display).size(200).center().expand();
        left.row();
        left.add(resultTable).expandX().fillX().height(42).padLeft(10).padRight(10);

        Table right = new Table();
        right.setBackground(UiUtils.wrapDrawable(skin.newDrawable("body_bg1")));

        Table nameTable = new Table();
        nameTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg1")));
        nameTable.add(gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit)).size(60).pad(4, 4, 4, 4);
        VerticalGroup nameGroup = new VerticalGroup();
        nameGroup.space(5);
        nameGroup.left();
        nameGroup.addActor(nameLabel = new Label("", g.getLabelStyle()));
        nameLabel.setFontScale(0.8f);
        nameGroup.addActor(levelLabel = new Label("", g.getLabelStyle()));
        levelLabel.setFontScale(0.6f);
        
        nameTable.add(nameGroup).expand().center().left();

        right.add(nameTable).expandX().fillX().height(70).pad(5);
        right.row();
        right.add(attributeTable = new AttributeTable()).expand().fill().pad(0, 5, 5, 5);

        table.add(left).size(250, 410).padRight(10);
        table.add(right).size(300, 410).padLeft(10);
        table.row();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        buttonStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
        buttonStyle.font = g.getGeneratedFont();
        table.add(sellButton = new TextButtonWidget(
            GameUtils.getText("text_sell_immediately"), 
            buttonStyle)).size(300, 60).padTop(20).colspan(2);
        sellButton.addListener(sellListener);

        clearButton = new DrawableWidget(skin.getDrawable("ic_clear_gem"));
        clearButton.pack();
        // Shares sellListener, which branches on the clicked actor.
        clearButton.addListener(sellListener);
        clearButton.setPosition(7, 47);
        left.addActor(clearButton);

        setContent(table, 90, 40, 20, 40);
        resetButtons();
        setTitle(GameUtils.getText("text_recycle_gem"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Example with duration 3.0: tickTimer passes 0.5 about every half second and resets,
        // giving roughly five tick sounds. On the first frame where elapsed exceeds 3.0, the price
        // appears, selling is enabled and the ok sound plays once.
        if (appraising) {
            tickTimer += delta;
            elapsed += delta;
            if (tickTimer > 0.5f) {
                tickTimer = 0f;
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_appraisaling.mp3");
            }
            if (elapsed > duration) {
                appraising = false;
                priceLabel.setText(String.valueOf(ServiceLocator.get().getInstance(Synthesizer.class).calcPower(gem)));
                sellButton.setDisabled(false);
                SoundManager s = ServiceLocator.get().getInstance(SoundManager.class);
                s.playSound("sfx_appraisal_ok.mp3");
            }
        }
    }
    /**
     * The entry from save.gemNames supplies the name colour and icon, and gem.stats.get() supplies
     * the level text. duration is 1s when removal is unlocked and 3s otherwise. The background
     * rotates once or three times for one second each, matching duration, then fades over 0.5s.
     * The appraisal animation loops and idle is queued to follow after that same delay.
     */
    public void showGem(GemForge.Gem gem, boolean appraise) {
        this.gem = gem;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        DropTable.DropEntry entry = save.gemNames.get(gem.nameId);
        nameLabel.setText(GameUtils.getGemAttrName(gem));
        levelLabel.setText(GameUtils.formatText("tip_lv", Integer.valueOf(gem.stats.get())));
        nameLabel.setColor(entry.color);
        gemIcon.setDrawable(skin.getDrawable(entry.icon));
        // The clear button appears only until removal has been bought.
        clearButton.setVisible(!save.userData.clearGem);
        attributeTable.populate(gem);
        elapsed = 0;
        duration = save.userData.clearGem ? 1.0f : 3.0f;
            
        if (appraise) {
            gemActor.getStateMachine().setAnimation(0, "appraisal", true);
            gemActor.getStateMachine().addAnimation(0, "idle", true, duration);
            priceLabel.setText("???");
            sellButton.setDisabled(true);
            appraising = true;
            // Clearing first makes a repeat appraisal restart the rotation instead of stacking a
            // second sequence on the first.
            gemBackground.clearActions();
            gemBackground.addAction(Actions.sequence(Actions.alpha(1), 
                Actions.repeat(save.userData.clearGem ? 1 : 3, Actions.rotateBy(-90, 1)),
                Actions.fadeOut(0.5f, Interpolation.pow2Out)));
        }
    }

    /**
     * One attribute row: a remove icon, a spacer bar whose preferred width sets the indent, and a
     * text label. It registers itself with UiUtils as a hittable area using its own bounds, and
     * handleInput consumes nothing.
     */
    private class GemSlot extends HorizontalGroup implements Hittable {
        GemForge.GemAttr attribute;
        /**
         * 1 is an attribute row, 2 the primary header and 3 the secondary header, as set by
         * setLevel.
         */
        int level = 1;
        Image icon;
        FixedSizeWidget bar;
        Label label;
        public GemSlot() {
            GameAssets g = ServiceLocator.get().getInstance(GameAssets.class);
            fill();
            left();
            padLeft(8);
            addActor(icon = new Image(g.getSkin().getDrawable("ic_remove_red")));
            addActor(bar = new FixedSizeWidget(10, 5));
            addActor(label = new Label("", g.getLabelStyle()));
            label.setFontScale(0.6f);
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int button) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public GemForge.GemAttr getAttribute() {
            return attribute;
        }

        public void setAttribute(GemForge.GemAttr a) {
            this.attribute = a;
            // The remove icon shows only when this row holds an attribute and removal has been
            // unlocked in the save.
            icon.setVisible(a != null && ServiceLocator.get().getInstance(SaveProfile.class).userData.clearGem);
        }

        /**
         * Levels 2 and 3 set header text, hide the icon and drop the attribute, so header rows can
         * never pass the slotListener check. Level 1 sets no text; the caller fills the label
         * afterwards. Other values change only the stored level.
         */
        public void setLevel(int level) {
            this.level = level;
            switch (level) {
            case 1:
                bar.setPrefWidth(30);
                label.setColor(Color.WHITE);
                label.setFontScale(0.6f);
                break;
            case 2: 
                bar.setPrefWidth(10);
                label.setColor(primary);
                label.setText(GameUtils.getText("text_gem_primary_attr"));
                label.setFontScale(0.7f);
                icon.setVisible(false);
                attribute = null;
                break;
            case 3: 
                bar.setPrefWidth(10);
                label.setColor(secondary);
                label.setText(GameUtils.getText("text_gem_secondary_attr"));
                label.setFontScale(0.7f);
                icon.setVisible(false);
                attribute = null;
                break;
            }
            invalidateHierarchy();
        }
    }
    class AttributeTable extends Table {
        public AttributeTable() {
            defaults().center().space(5);
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_cover_brown")));
            pad(10, 0, 5, 0);
            top();
            // Twelve rows are built once and reused for every gem by populate, so a gem shows at
            // most twelve rows including headers.
            for (int i = 0; i < 12; i++) {
                GemSlot slot = new GemSlot();
                slot.addListener(slotListener);
                add(slot).expandX().fillX();
                row();
            }
        }
        /**
         * Row 0 is always the primary header. The next entry.count rows show the primary
         * attributes from the start of the list. One secondary header follows, then the rest of
         * the list, and leftover rows collapse. i indexes the list and n the rows; header rows do
         * not advance i. Example: count 2 and 4 attributes gives header, attrs 0 and 1, header,
         * attrs 2 and 3, then rows 6 to 11 hidden.
         */
        public void populate(GemForge.Gem gem) {
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            DropTable.DropEntry entry = save.gemNames.get(gem.nameId);
            Array<GemForge.GemAttr> list = gem.getAttrs();

            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
            Array<Cell> cells = this.getCells();
            int i = 0, ns = cells.size;
            boolean secondary = false;
            for (int n = 0; n < ns; n++) {
                Cell cell = cells.get(n);
                GemSlot c = (GemSlot)cell.getActor();
                c.setVisible(true);
                // Height and padding are reset on every call because an earlier gem may have
                // collapsed this row to height 0 or given it header padding.
                cell.height(22).padTop(0).padBottom(0);
                if (n == 0) {
                    c.setLevel(2);
                    cell.padBottom(2);
                } else if (i < entry.count) {
                    GemForge.GemAttr attr = list.get(i);
                    ForgeTable.ForgeRecipe recipe = save.gemAttributes.get(attr.attrId);
                    c.setLevel(1);
                    c.label.setColor(recipe.color);
                    // Primary rows hold no attribute, so they show no remove icon and slotListener
                    // ignores them.
                    c.setAttribute(null);
                    float value = synth.calcValue(attr);
                    // Type 4 recipes show the computed value plus one; for example, a calcValue of
                    // 0.25 is formatted as 1.25. Secondary rows below get no such adjustment.
                    if (recipe.type == 4) {
                        value += 1;
                    }
                    c.label.setText(GameUtils.formatText(recipe.desc, value));
                    i++;
                } else if (i < list.size) {
                    // a header row separates the secondary attributes
                    if (!secondary) {
                        c.setLevel(3);
                        cell.padTop(5).padBottom(2);
                        secondary = true;
                    } else {
                        c.setLevel(1);
                        GemForge.GemAttr attr = list.get(i);
                        ForgeTable.ForgeRecipe recipe = save.gemAttributes.get(attr.attrId);
                        c.label.setText(GameUtils.formatText(recipe.desc, synth.calcValue(attr)));
                        c.label.setColor(recipe.color);
                        c.setAttribute(attr);
                        i++;
                    }
                } else {
                    // Unused rows are hidden and set to height 0 so they take no space in the
                    // table.
                    c.setVisible(false);
                    c.setAttribute(null);
                    cell.height(0);
                }
            }
        }
    }
}
