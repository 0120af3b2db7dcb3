/*
 * Builds the orb skill panel as a Scene2D table with two rows. The top row holds three orb frames,
 * four equipped-skill slots in a horizontal scroll, and a toggle button. The bottom row stacks an
 * orb board and a card list, and only one of them is visible, depending on `flipped`. On the board
 * the player drags across up to three of six orb icons; on release a three-orb chain is sorted,
 * stored as a triple in the profile's OrbManager and turned into a learned skill. The card list
 * shows learned skills, empty learnable slots and diamond-priced locked slots, and clicking a card
 * equips its skill. All state is read from SaveProfile through ServiceLocator on each use, and the
 * refresh methods push it back into the top row, the board and the cards.
 */
package app.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.util.Arrays;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.LevelTable;
import app.data.SkillTable;
import app.data.SlotUnlockTable;
import app.dialog.GameScreen;
import app.game2.AnimationCache;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.OrbManager;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.ui.effects.ImageLine;

public class OrbPanel extends Table {
    /**
     * Used to reach the game object for its dialogs (diamond spend, orb upgrade or unlock, slot
     * view) and for the HUD that shows text and unlock results.
     */
    GameScreen screen;
    /**
     * `board` and `cardPane` share one Stack cell in the second row, so switching between them is
     * done only by visibility.
     */
    OrbBoard board;
    SkillButton skillButton;
    ScrollPane skillScroll;
    CardPane cardPane;
    StatsPanel banner;

    /**
     * True while the card list is shown and the board is hidden. It starts false because
     * buildLayout hides the card pane. Both the skill button and `skillSlotListener` toggle it.
     */
    boolean flipped;

    /**
     * The three top-row frames in left-to-right order. A frame's index selects its orbSlotPrestige
     * threshold and is passed to showSlots.
     */
    Array<OrbSlot> orbSlots = new Array<>();
    /**
     * The four equipped-skill slots. Slot i shows usingSkills entry i and is sealed against
     * skillSlotPrestige[i].
     */
    Array<OrbSkillSlot> skillSlots = new Array<>();
    /**
     * Keyed by sprite name and filled lazily by getOrbAnimation, so every OrbSlot showing the same
     * sprite reuses one looping Animation object.
     */
    ObjectMap<String, Animation> animationCache = new ObjectMap<>();
    /**
     * Board-local centre of each orb icon, keyed by orb id. Each value is the icon position from
     * the OrbBoard constructor plus 44, half of the 88-pixel icon. For example, id 1 sits at
     * (140,184), giving (184,228). Connection lines and flare paths therefore start and end on
     * icon centres.
     */
    IntMap<Vector2> slotPositions = new IntMap<Vector2>() {{
        put(1, new Vector2(184, 228));
        put(3, new Vector2(399, 334));
        put(4, new Vector2(399, 108));
        put(2, new Vector2(714, 334));
        put(5, new Vector2(714, 108));
        put(6, new Vector2(934, 228));
    }};
    /**
     * Holds the same six ids as the keys of `slotPositions`; spawnFlare picks a random entry to
     * choose where a flare starts.
     */
    IntArray slotOrder = new IntArray() {{
        addAll(1, 3, 4, 2, 5, 6);
    }};

    ClickListener toggleListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener is attached only to the skill button, so this identity check guards
            // against reuse on another actor.
            Actor actor = event.getListenerActor();
            if (actor == skillButton) {
                // 点击按钮激活卡片显示!
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                flipped = !flipped;
                // Cards are refreshed only when the list is about to appear, so they reflect the
                // current profile. Going back to the board only swaps visibility.
                if (flipped) {
                    cardPane.setVisible(true);
                    board.setVisible(false);
                    cardPane.refresh();
                } else {
                    cardPane.setVisible(false);
                    board.setVisible(true);
                }
                // Posted after every toggle in either direction, with the button as payload.
                ServiceLocator.get().getInstance(EventBus.class).post(1033, skillButton);
            }
        }
    };

    ClickListener cardListener = new ClickListener() {
        // Returns the index of the first slot that is neither filled nor locked, or -1 when every
        // slot is filled or locked. The caller uses it only as a gate: where the skill appears is
        // decided later by refreshSlots, which lays out usingSkills in list order.
        private int findEmptySkillSlot() {
            for (int i = 0; i < skillSlots.size; i++) {
                OrbSkillSlot slot = skillSlots.get(i);
                if (slot.isEmpty() && !slot.isLocked()) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener is only added to cards built by CardPane, so the cast holds. The user
            // object is the skill set by showOrb and is null on new-slot and locked cards.
            OrbSkillCard actor = (OrbSkillCard) event.getListenerActor();
            SkillTable.Skill orb = (SkillTable.Skill) actor.getUserObject();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (orb != null) {
                OrbManager ou = profile.userData.orbSkModel;
                // Three checks must all pass before equipping: the equipped count is below
                // `skillSlots`, the skill is not already equipped, and an unlocked empty slot
                // exists on screen. For example, with `skillSlots` at 3 and two skills equipped, a
                // third distinct skill can be added if a slot is free.
                if (ou.usingSkills.size < ou.skillSlots.get()) { // 没上满
                    if (!profile.userData.orbSkModel.usingSkills.contains(orb.skillId)) { // 且没有同种
                        int slotIndex = findEmptySkillSlot();
                        if (slotIndex != -1) {
                            profile.userData.orbSkModel.usingSkills.add(orb.skillId);
                            refreshSlots();
                        }
                    }
                }
            } else {
                // 未解锁的
                SlotUnlockTable.SlotUnlock slot = actor.getUnlockInfo();
                // Locked cards carry the unlock info from showLocked. New-slot cards have neither
                // a skill nor unlock info, so a click on them does nothing.
                if (slot != null) {
                    screen.getGame().showDiamondSpend(GameUtils.getText("tip_unlock_orb_slot_diamond"), slot.diamondUnlock, new Runnable() {
                        @Override
                        public void run() {
                            // The maxed check short-circuits before spendDiamondOn, so no diamonds
                            // are taken when no further slot can be added. Both the maxed case and
                            // a failed spend show the shortage dialog.
                            if (profile.userData.orbSkModel.isSkillSlotsMaxed() || !profile.userData.spendDiamondOn(slot.diamondUnlock, 11)) {
                                screen.getGame().showDiamondShortage();
                            } else {
                                // Cards are refreshed and 1007 is posted only when addSkillSlot
                                // reports success. The top row is not refreshed here.
                                if (profile.userData.orbSkModel.addSkillSlot()) {
                                    cardPane.refresh();
                                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    ClickListener skillSlotListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener is only added to OrbSkillSlot instances in buildLayout, so the cast
            // holds.
            OrbSkillSlot actor = (OrbSkillSlot) event.getListenerActor();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (actor.isLocked()) {
                // 锁定的技能槽: 花钻石解锁下一个
                final int price = profile.gameConfig.skillSlotPrices[MathUtils.clamp(profile.userData.orbSkModel.usingSkillSlots.get() - 1, 0, profile.gameConfig.skillSlotPrices.length - 1)];
                screen.getGame().showDiamondSpend(GameUtils.getText("tip_unlock_next_skill_slot"), price, new Runnable() {
                    @Override
                    public void run() {
                        // The slot count grows only after the spend succeeds. refreshSlots then
                        // turns the first locked slot into an empty one, because its index is now
                        // below usingSkillSlots.
                        if (profile.userData.spendDiamondOn(price, 11)) {
                            profile.userData.orbSkModel.usingSkillSlots.add(1);
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_open_bosschest.mp3");
                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                            refreshSlots();
                        } else {
                            screen.getGame().showDiamondShortage();
                        }
                    }
                });
            } else {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                System.out.println("sealed=" + actor.isSealed());
                // A sealed slot only shows its prestige requirement as a tip. Execution then
                // continues to the unequip-or-toggle logic below.
                if (actor.isSealed()) {
                    // 封印格子, 显示tips, 这里是原因, 比如进度
                    int index = skillSlots.indexOf(actor, true);
                    GameUtils.showTip(GameUtils.formatText("tip_unlock_orb_skill_at_prestige", profile.gameConfig.skillSlotPrestige[index]));
                }
                SkillTable.Skill orb = (SkillTable.Skill) actor.getUserObject();
                // Clicking a filled slot while the card list is shown unequips that skill. Any
                // other click toggles the views like the skill button does, but without posting an
                // event.
                if (orb != null && flipped) {
                    profile.userData.orbSkModel.usingSkills.removeValue(orb.skillId);
                    refreshSlots();
                } else {
                    flipped = !flipped;
                    if (flipped) {
                        cardPane.setVisible(true);
                        board.setVisible(false);
                        cardPane.refresh();
                    } else {
                        cardPane.setVisible(false);
                        board.setVisible(true);
                    }
                }
            }
        }
    };

    ClickListener orbIconListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor icon = event.getListenerActor();
            // The user object is the LevelInfo attached in the OrbBoard constructor.
            LevelTable.LevelInfo userData = (LevelTable.LevelInfo) icon.getUserObject();
            // A level counter above zero is the same test that board refreshSlots uses to hide the
            // lock icon. That case opens the upgrade dialog; otherwise the unlock dialog opens.
            if (userData.levelCounter.get() > 0) {
                screen.getGame().showOrbUpgrade(userData);
            } else {
                screen.getGame().showOrbUnlock(userData);
            }
        }
    };

    ClickListener orbSlotListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            OrbSlot slot = (OrbSlot) event.getListenerActor();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            // A masked frame first shows the prestige needed for its index. The slot view then
            // opens whether or not the frame is masked.
            if (slot.isMaskShown()) {
                // 未解锁展示tips
                int slotIndex = orbSlots.indexOf(slot, true);
                if (slotIndex >= 0) {
                    GameUtils.showTip(GameUtils.formatText("tip_unlock_orb_at_prestige", profile.gameConfig.orbSlotPrestige[slotIndex]));
                }
            }
            screen.getGame().showSlots(orbSlots.indexOf(slot, true));
        }
    };
    private class OrbBoard extends WidgetGroup {
        /**
         * Created lazily by showEffect and null until the first charge, which is why resetButtons
         * and replayEffect test it.
         */
        LandEnergyConfig effect;
        // 定义槽的点击区域
        private class SlotHit {
            public OrbIconSlot view;
            /**
             * A copy of the icon's board-local rectangle taken at construction. The touch listener
             * tests it in board coordinates, and placeLine uses its centre.
             */
            public Rectangle bounds;

            public SlotHit(OrbIconSlot slotView, Rectangle hitBounds) {
                view = slotView;
                bounds = hitBounds;
            }
        }
        Image background;
        Array<SlotHit> hitSlots = new Array<SlotHit>();
        /**
         * The icon last entered during the current gesture. It stays null when the press began
         * outside every icon, and touchDragged then ignores the whole gesture.
         */
        SlotHit selectedHit;
        /**
         * Ordered icons of the current drag, without duplicates and never more than three.
         */
        Array<SlotHit> chain = new Array<>();
        /**
         * For a three-icon chain: A joins the first and second icons, B the second and third, and
         * C the first and third.
         */
        ImageLine hoverLineA;
        ImageLine hoverLineB;
        ImageLine hoverLineC;
        /**
         * Built only when hasNoDragonPower is true at construction; otherwise it stays null, which
         * refreshSlots checks and dismiss relies on being set.
         */
        ConnectionLines links;
        OrbLineEffect flareEffect;
        Image luckMissImage;
        Label hintLabel;
        TextButtonWidget learnButton;
        TextButtonWidget forgeButton;
        /**
         * Created after the debug block, so the forge button's listeners only reach it when
         * clicked, by which time it exists.
         */
        SuperBallWidget chargeBar;

        public OrbBoard() {
            AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            // Each icon gets a new Animation at 0.1 s per frame over a copy of the built key
            // frames. OrbIconSlot can then set LOOP on it without touching the animation returned
            // by the cache.
            OrbIconSlot orbSlotMu = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_mu")).getKeyFrames()))), false);
            // The boolean is labelAtTop. It is true only for the two upper icons at y 290, so
            // their count label sits above the icon while the others show it below.
            OrbIconSlot orbSlotFire = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_fire")).getKeyFrames()))), true);
            OrbIconSlot orbSlotEarth = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_earth")).getKeyFrames()))), false);
            OrbIconSlot orbSlotWater = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_water")).getKeyFrames()))), true);
            OrbIconSlot orbSlotThuder = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_thunder")).getKeyFrames()))), false);
            OrbIconSlot orbSlotGolden = new OrbIconSlot(new AnimatedDrawable(new Animation(0.1f, new Array<>(cache.buildAnimation(profile.spriteRes.getAnimation("orb_golden")).getKeyFrames()))), false);
            orbSlotMu.setSize(88, 88);
            orbSlotFire.setSize(88, 88);
            orbSlotEarth.setSize(88, 88);
            orbSlotWater.setSize(88, 88);
            orbSlotThuder.setSize(88, 88);
            orbSlotGolden.setSize(88, 88);
            // Orb ids match the keys of `slotPositions`, so each icon's centre equals the line
            // endpoints drawn for that id.
            orbSlotMu.setUserObject(profile.orbs.get(1));
            orbSlotFire.setUserObject(profile.orbs.get(3));
            orbSlotEarth.setUserObject(profile.orbs.get(4));
            orbSlotWater.setUserObject(profile.orbs.get(2));
            orbSlotThuder.setUserObject(profile.orbs.get(5));
            orbSlotGolden.setUserObject(profile.orbs.get(6));
            // Centre of the 88-pixel icon. The slot enables transform, so any scale or rotation
            // pivots here.
            orbSlotMu.setOrigin(44, 44);
            orbSlotFire.setOrigin(44, 44);
            orbSlotEarth.setOrigin(44, 44);
            orbSlotWater.setOrigin(44, 44);
            orbSlotThuder.setOrigin(44, 44);
            orbSlotGolden.setOrigin(44, 44);
            orbSlotMu.setPosition(140, 184);
            orbSlotFire.setPosition(355, 290);
            orbSlotEarth.setPosition(355, 64);
            orbSlotWater.setPosition(670, 290);
            orbSlotThuder.setPosition(670, 64);
            orbSlotGolden.setPosition(890, 184);
            orbSlotMu.addListener(orbIconListener);
            orbSlotFire.addListener(orbIconListener);
            orbSlotEarth.addListener(orbIconListener);
            orbSlotWater.addListener(orbIconListener);
            orbSlotThuder.addListener(orbIconListener);
            orbSlotGolden.addListener(orbIconListener);

            // Added first so it draws beneath everything else; pack sizes it to its drawable,
            // which layout later centres.
            background = new Image(skin.getDrawable("orb_skill_bg"));
            background.pack();
            addActor(background);

            // The rectangles use the icon positions set just above, so hit areas and drawn icons
            // coincide. They would not follow the icons if those moved later.
            hitSlots.add(new SlotHit(orbSlotMu, new Rectangle(orbSlotMu.getX(), orbSlotMu.getY(), 88, 88)));
            hitSlots.add(new SlotHit(orbSlotFire, new Rectangle(orbSlotFire.getX(), orbSlotFire.getY(), 88, 88)));
            hitSlots.add(new SlotHit(orbSlotEarth, new Rectangle(orbSlotEarth.getX(), orbSlotEarth.getY(), 88, 88)));
            hitSlots.add(new SlotHit(orbSlotWater, new Rectangle(orbSlotWater.getX(), orbSlotWater.getY(), 88, 88)));
            hitSlots.add(new SlotHit(orbSlotThuder, new Rectangle(orbSlotThuder.getX(), orbSlotThuder.getY(), 88, 88)));
            hitSlots.add(new SlotHit(orbSlotGolden, new Rectangle(orbSlotGolden.getX(), orbSlotGolden.getY(), 88, 88)));

            hoverLineA = new ImageLine(skin.newDrawable("orb_line_hover"), 10);
            hoverLineB = new ImageLine(skin.newDrawable("orb_line_hover"), 10);
            hoverLineC = new ImageLine(skin.newDrawable("orb_line_hover"), 10);
            // Before dragon power, saved connections are drawn as lines. Afterwards the flare
            // lines begin converging at once. Dismiss performs the same switch at runtime.
            if (profile.userData.hasNoDragonPower()) {
                addActor(links = new ConnectionLines());
            }

            flareEffect = new OrbLineEffect();
            if (!profile.userData.hasNoDragonPower()) {
                flareEffect.start();
            }
            addActor(flareEffect);

            // Order of addActor is draw order: background, saved links, flare lines, hover lines,
            // icons, then the luck-miss image. Lines therefore pass under the icons.
            addActor(hoverLineA);
            addActor(hoverLineB);
            addActor(hoverLineC);
            addActor(orbSlotMu);
            addActor(orbSlotFire);
            addActor(orbSlotEarth);
            addActor(orbSlotWater);
            addActor(orbSlotThuder);
            addActor(orbSlotGolden);

            luckMissImage = new Image(skin.getDrawable("orb_skill_luckmiss"));
            luckMissImage.setVisible(false);
            addActor(luckMissImage);

            // 拖动到, 有3中可能, 修改连线, 释放后记录
            addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Every press starts a fresh chain, even after a drag that never reached three
                    // icons.
                    selectedHit = null;
                    chain.clear();
                    for (SlotHit hit : hitSlots) {
                        if (hit.bounds.contains(x, y)) {
                            selectedHit = hit;
                            if (!chain.contains(selectedHit, true)) {
                                chain.add(selectedHit);
                                refreshHitStates();
                            }
                            // Restarts the alpha pulse on all three hover lines. They stay hidden
                            // until a drag reaches a second icon.
                            setHoverPulse(true);
                            break;
                        }
                    }
                    // Returning true claims the touch, so drag and release events reach this
                    // listener even when the press missed every icon.
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    // 碰撞检查，选择槽1
                    if (selectedHit == null) {
                        return;
                    }
                    for (SlotHit hit : hitSlots) {
                        if (hit.bounds.contains(x, y)) {
                            selectedHit = hit;
                            if (!chain.contains(selectedHit, true)) {
                                // Entering a fourth distinct icon drops the oldest. For example,
                                // chain [1,3,4] followed by entering 2 gives [3,4,2]. Re-entering
                                // an icon already in the chain only updates `selectedHit`.
                                while (chain.size >= 3) {
                                    chain.removeIndex(0);
                                }
                                chain.add(selectedHit);
                                refreshHitStates();
                            }
                            break;
                        }
                    }
                    // Lines are hidden on every drag event and redrawn from the chain. A chain of
                    // one icon therefore shows no line.
                    hideHoverLines();
                    if (chain.size == 2) {
                        hideHoverLines();
                        placeLine(hoverLineA, chain.get(0), chain.get(1));
                    } else if (chain.size == 3) {
                        placeLine(hoverLineA, chain.get(0), chain.get(1));
                        placeLine(hoverLineB, chain.get(1), chain.get(2));
                        placeLine(hoverLineC, chain.get(0), chain.get(2));
                    } else {
                        return;
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // tryForge must run before the chain is cleared because it reads the chain.
                    // The cleanup after it runs whether or not a skill was made.
                    tryForge();
                    selectedHit = null;
                    chain.clear();
                    refreshHitStates();
                    hideHoverLines();
                }
            });

            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            hintLabel = new Label(GameUtils.getText(profile.userData.hasNoDragonPower()? "tip_connect_orb_to_get_skills" : "tip_forge_super_dragonball"), assets.getLabelStyle());
            hintLabel.setFontScale(0.7f);
            hintLabel.pack();
            addActor(hintLabel);

            if (GameConfig.debugMode) {
                hintLabel.setVisible(false);
                TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
                style.font = assets.getGeneratedFont();
                style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
                learnButton = new TextButtonWidget(GameUtils.getText("tv_text_learn_skill"), style);
                learnButton.getLabel().setFontScale(0.8f);
                learnButton.setSize(190, 50);
                learnButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        learnRandomSkill();
                    }
                });
                addActor(learnButton);
                style = new TextButton.TextButtonStyle();
                style.font = assets.getGeneratedFont();
                style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
                style.checked = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_golden"));
                forgeButton = new TextButtonWidget("开始充能超级龙珠", style) {
                    @Override
                    public boolean handleInput(InputEvent event, int keycode) {
                        if (keycode == Input.Keys.ENTER ||  keycode == Input.Keys.CENTER) {
                            return super.handleInput(event, keycode);
                        }
                        // 停止充能
                        forgeButton.setChecked(false);
                        forgeButton.setText("开始充能超级龙珠");
                        chargeBar.stopCharge();
                        return false;
                    }
                };
                forgeButton.getLabel().setFontScale(0.8f);
                forgeButton.setSize(200, 50);
                forgeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        boolean isChecked = forgeButton.isChecked();
                        if (profile.userData.getEnergy() == 0) {
                            forgeButton.setText("开始充能超级龙珠");
                            forgeButton.setChecked(false);
                        } else {
                            if(isChecked) {
                                forgeButton.setText("正在充能..");
                                // 播放充能动画
                                chargeBar.startCharge();
                            } else {
                                // 停止充能
                                forgeButton.setText("开始充能超级龙珠");
                                chargeBar.stopCharge();
                            }
                        }
                    }
                });
                addActor(forgeButton);
            }
            chargeBar = new SuperBallWidget(screen);
            chargeBar.setConnectMode(true);
            chargeBar.pack();
            addActor(chargeBar);
        }

        /**
         * Passes the selected skill, a y 95 above the board background's bottom, and the skill
         * button's corner to the HUD's result display, then posts 1033 with no payload.
         */
        private void playUnlockFx(SkillTable.Skill orb) {
            // 舞台坐标
            Rectangle lb = UiUtils.getBounds(background);
            float stageY = lb.y + 95;
            Rectangle toRect = UiUtils.getBounds(skillButton);
            float toX = toRect.x;
            float toY = toRect.y;
            screen.getGame().getApp().getHud().showResult(orb, stageY, toX, toY);
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }

        /**
         * Requires exactly three chained icons and every orb owned. It also stops with a HUD
         * message when the skill limit is reached. The ids are sorted so the triple ignores drag
         * order: dragging 4, 1, 3 gives [1,3,4] for addTriple and findByOrbs alike. The
         * unqualified refreshSlots here resolves to the board's own method, not the panel's.
         */
        private boolean tryForge() {
            if (chain.size != 3) {
                return false;
            }
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            int[] mu = new int[3];
            for (int i = 0; i < chain.size; i++) {
                LevelTable.LevelInfo orb = (LevelTable.LevelInfo) chain.get(i).view.getUserObject();
                if (!profile.userData.hasOrb(orb.id)) {
                    return false;
                }
                mu[i] = orb.id;
            }
            OrbManager ou = profile.userData.orbSkModel;
            if (ou.isSkillLimitReached()) {
                screen.getGame().getApp().getHud().showText(GameUtils.getText("tip_orb_skill_slot_full"));
                return false;
            }
            Arrays.sort(mu);
            // When addTriple returns false nothing else happens. When it succeeds but findByOrbs
            // finds no skill, the triple stays recorded and false is returned.
            if (ou.addTriple(mu[0], mu[1], mu[2])) {
                SkillTable.Skill orb = profile.orbSkills.findByOrbs(mu);
                if (orb != null) {
                    ou.addSkill(orb.skillId);
                    // 播放一些技能点亮的效果
                    playUnlockFx(orb);
                    refreshSlots();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    return true;
                }
            }
            return false;
        }
        /**
         * Joins bounds centres. Bounds (140,184,88,88) give (184,228), the same point
         * `slotPositions` holds for that icon.
         */
        private void placeLine(ImageLine line, SlotHit a, SlotHit b) {
            line.setVisible(true);
            line.setLine(a.bounds.x + a.bounds.width / 2, a.bounds.y + a.bounds.height / 2, b.bounds.x + b.bounds.width / 2, b.bounds.y + b.bounds.height / 2);
        }

        private void hideHoverLines() {
            hoverLineA.setVisible(false);
            hoverLineB.setVisible(false);
            hoverLineC.setVisible(false);
        }

        /**
         * Chained icons get speed 1.5 and all others 1, so dropping an icon from the chain
         * restores it.
         */
        private void refreshHitStates() {
            for (SlotHit hit : hitSlots) {
                boolean chained = chain.contains(hit, true);
                hit.view.setSpeed(chained ? 1.5f : 1f);
            }
        }

        /**
         * Alpha is reset and old actions cleared first, so repeated presses do not stack pulses.
         * Each line then loops between half and full alpha, 0.5 s each way.
         */
        private void setHoverPulse(boolean pulse) {
            hoverLineA.getColor().a = 1;
            hoverLineB.getColor().a = 1;
            hoverLineC.getColor().a = 1;
            hoverLineA.clearActions();
            hoverLineB.clearActions();
            hoverLineC.clearActions();
            if (pulse) {
                hoverLineA.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1f, 0.5f))));
                hoverLineB.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1f, 0.5f))));
                hoverLineC.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1f, 0.5f))));
            }
        }

        @Override
        public void layout() {
            super.layout();
            float p_width = getWidth();
            float p_height = getHeight();
            float width = background.getWidth();
            float height = background.getHeight();
            background.setPosition((p_width - width) / 2, (p_height - height) / 2);
            hintLabel.setPosition((p_width - hintLabel.getWidth()) / 2, 10);
            if (learnButton != null) {
                learnButton.setPosition((p_width - learnButton.getWidth()) / 2, p_height - learnButton.getHeight() - 10);
            }
            if (forgeButton != null) {
                forgeButton.setPosition((p_width - forgeButton.getWidth()) / 2, 30);
            }
            // Centred, then shifted 10 left and 10 up.
            chargeBar.setPosition((p_width - chargeBar.getWidth()) / 2 - 10, (p_height - chargeBar.getHeight()) / 2 + 10);
        }

        /**
         * Called only from the debug learn button. Picks a random available skill, sorts a copy of
         * its three orb ids, and then follows the same addTriple, addSkill and refresh path as
         * tryForge, without the drag or ownership checks. A false from addTriple ends the call
         * silently.
         */
        protected void learnRandomSkill() {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            if (profile.userData.orbSkModel.isSkillLimitReached()) {
                screen.getGame().getApp().getHud().showText(GameUtils.getText("tip_orb_skill_slot_full"));
                return;
            }
            Array<SkillTable.Skill> skills = profile.userData.orbSkModel.getAvailableSkills();
            if (skills.size > 0) {
                SkillTable.Skill orb = skills.random();
                int[] orbs = new int[3];
                orbs[0] = orb.orbs[0];
                orbs[1] = orb.orbs[1];
                orbs[2] = orb.orbs[2];
                Arrays.sort(orbs);
                boolean dropOk = profile.userData.orbSkModel.addTriple(orbs[0], orbs[1], orbs[2]);
                if (dropOk) {
                    profile.userData.orbSkModel.addSkill(orb.skillId);
                    // 播放一些技能点亮的效果
                    playUnlockFx(orb);
                    refreshSlots();
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    return;
                }
            } else {
                screen.getGame().getApp().getHud().showText("没有可以学习的法球技能!");
            }
        }

        /**
         * Fades the energy effect out over 0.5 s and then hides it. The effect stays a child so
         * showEffect can fade it back in. The debug forge button returns to its unchecked caption.
         */
        public void resetButtons() {
            if (effect != null) {
                effect.clearActions();
                effect.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.pow2Out), Actions.hide()));
            }
            if (forgeButton != null) {
                forgeButton.setChecked(false);
                forgeButton.setText("开始充能超级龙珠");
            }
        }

        /**
         * Rebuilds saved links, sets each icon's count badge and lock, then picks which of
         * background, charge bar, flare and forge button to show. The unqualified refreshSlots
         * calls inside the board reach this method.
         */
        public void refreshSlots() {
            if(links != null) {
                links.rebuild();
            }
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            // Target per icon by owned-orb count: 3 gives 1, 4 gives 3, 5 gives 6, 6 gives 10, and
            // fewer than 3 gives 0. These values equal C(n-1,2) for n owned orbs.
            int targetLevel = 0;
            int unlockLevel = profile.userData.orbs.size;
            if (unlockLevel == 6) {
                targetLevel = 10;
            } else if(unlockLevel == 5) {
                targetLevel = 6;
            } else if (unlockLevel == 4) {
                targetLevel = 3;
            } else if (unlockLevel == 3) {
                targetLevel = 1;
            }
            for (int i = 0; i < hitSlots.size; i++) {
                SlotHit o = hitSlots.get(i);
                OrbIconSlot slotView = o.view;
                LevelTable.LevelInfo orb =  (LevelTable.LevelInfo) slotView.getUserObject();
                boolean locked = orb.levelCounter.get() <= 0;
                if (!locked) {
                    // The badge shows how far the icon's triple count is below the target, floored
                    // at 0. For example, with 5 orbs owned and the orb in 2 triples, it shows 4.
                    int has = profile.userData.orbSkModel.countTriplesContaining(orb.id);
                    if (has < targetLevel) {
                        slotView.setCount(targetLevel - has);
                    } else {
                        slotView.setCount(0);
                    }
                    slotView.setLockShown(false);
                } else {
                    slotView.setLockShown(true);
                    slotView.setCount(0);
                }
            }
            // With all skills learned, the background gives way to the charge bar and flare lines.
            // With dragon power the debug forge button appears and the method returns early.
            // Without it, the forge button is hidden by the common step below. When skills are
            // missing, the flare lines are hidden instead.
            Actor actor;
            if (profile.userData.orbSkModel.hasMaxSkills()) {
                background.setVisible(false);
                chargeBar.setVisible(true);
                flareEffect.setVisible(true);
                chargeBar.setConnectMode(profile.userData.hasNoDragonPower());
                if (!profile.userData.hasNoDragonPower()) {
                    if (forgeButton != null) {
                        // 已满
                        forgeButton.setVisible(true);
                    }
                    return;
                }
                actor = forgeButton;
            } else {
                background.setVisible(true);
                if (forgeButton != null) {
                    forgeButton.setVisible(false);
                }
                chargeBar.setVisible(false);
                actor = flareEffect;
            }
            // Null only when the forge button was never built, outside debug mode.
            if (actor != null) {
                actor.setVisible(false);
            }
        }

        /**
         * The first call builds an 800x120 effect at y 320, centred using the board width at that
         * moment, starting at alpha 0. Later calls cancel any pending fade-out and hide from
         * resetButtons before fading back in over 0.5 s.
         */
        public void showEffect() {
            if (effect == null) {
                effect = new LandEnergyConfig();
                effect.setSize(800, 120);
                effect.setPosition((getWidth() - effect.getWidth()) / 2, 320);
                effect.getColor().a = 0f;
                effect.play();
                addActor(effect);
            }
            effect.clearActions();
            effect.setVisible(true);
            effect.addAction(Actions.fadeIn(0.5f, Interpolation.pow2Out));
        }

        /**
         * Requires `links` to exist, which holds only when the board was built while
         * hasNoDragonPower was true. Links fade for 0.5 s and are then removed from the board. The
         * flare lines start converging, and invalidateHierarchy makes layout recentre the hint for
         * its new width.
         */
        public void dismiss() {
            links.clearActions();
            links.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            flareEffect.start();
            hintLabel.setText(GameUtils.getText("tip_forge_super_dragonball"));
            hintLabel.pack();
            invalidateHierarchy();
        }
    }
    /**
     * Twenty cards, two per row: row() runs before every even index after the first, so a new row
     * starts at cards 2, 4 and so on. Scrolling is vertical only, and card listeners are shared
     * through `cardListener`.
     */
    private class CardPane extends ScrollPane {
        Table cardTable;

        public CardPane() {
            super(null);
            cardTable = new Table();
            cardTable.defaults().space(15);
            for (int i = 0; i < 20; i++) {
                if (i != 0) {
                    if(i % 2 == 0) {
                        cardTable.row();
                    }
                }
                OrbSkillCard card = new OrbSkillCard();
                card.addListener(cardListener);
                cardTable.add(card);
            }
            cardTable.padBottom(20).padTop(10);
            setWidget(cardTable);
            setScrollingDisabled(true, false);
        }

        /**
         * Fills cards in four ranges: learned skills from 0, new-slot cards up to skillSlots,
         * locked cards up to maxSlots, and hidden zero-size cells for the rest. maxSlots caps the
         * locked range at one card and at the table's largest slot. For example, 3 skills,
         * skillSlots 5 and a table max of 8 give skill cards 0 to 2, new slots 3 and 4, a locked
         * card 5 with slot 6 info, and cards 6 to 19 hidden.
         */
        public void refresh() {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            OrbManager ou = profile.userData.orbSkModel;
            IntArray skills = ou.skills;
            // Runs before any card reads a skill, so levels shown by showOrb are current.
            ou.refreshSkillLevels();
            Array<Cell> cells = cardTable.getCells();
            int maxSlots = Math.min(ou.skillSlots.get() + 1, profile.orbSkillSlots.findMaxSlot().slot);
            for (int i = 0; i < skills.size; i++) {
                if (i < cells.size) {
                    Cell cell = cells.get(i);
                    // Each visible cell gets its full size back, since an earlier refresh may have
                    // collapsed it to zero.
                    cell.size(530, 226);
                    OrbSkillCard card = (OrbSkillCard) cell.getActor();
                    SkillTable.Skill orb = profile.orbSkills.get(skills.get(i));
                    card.showOrb(orb);
                    card.setVisible(true);
                }
            }
            for (int i = skills.size; i < ou.skillSlots.get(); i++) {
                if (i < cells.size) {
                    Cell cell = cells.get(i);
                    cell.size(530, 226);
                    OrbSkillCard card = (OrbSkillCard) cell.getActor();
                    card.setVisible(true);
                    card.showNewSlot();
                }
            }
            for (int i = ou.skillSlots.get(); i < maxSlots; i++) {
                if (i < cells.size) {
                    Cell cell = cells.get(i);
                    cell.size(530, 226);
                    OrbSkillCard card = (OrbSkillCard) cell.getActor();
                    card.setVisible(true);
                    SlotUnlockTable.SlotUnlock unlock = profile.orbSkillSlots.findBySlot(i + 1);
                    card.showLocked(unlock);
                }
            }
            for (int i = maxSlots; i < cells.size; i++) {
                Cell cell = cells.get(i);
                // Size 0 collapses the cell so hidden cards leave no gap in the scroll.
                cell.size(0);
                cell.getActor().setVisible(false);
            }
        }
    }
    private class OrbLineEffect extends WidgetGroup {
        // 往中间汇聚一下！
        int phase = 0; // 0 空闲, 1 连线汇聚中, 2 汇聚完成, 3 充能中
        /**
         * Shared timer: seconds since convergence began in phase 1, and seconds since the last
         * flare in phase 3. It is not reset when moving from 1 to 2 or from 2 to 3.
         */
        float elapsed;
        /**
         * Starts at 0, so when phase 3 begins the leftover elapsed time from phase 1 triggers a
         * flare on the first frame.
         */
        float nextFlareDelay;
        // 要跑过去的终点坐标！
        float endX = 561, endY = 226;
        public OrbLineEffect() {
            buildLines();
        }

        /**
         * One line per orb centre, starting as a one-pixel stub that act grows toward the end
         * point. Phase 1 casts every child to ImageLine. That holds because flares are only added
         * in phase 3, and start never returns to phase 1 after leaving phase 0.
         */
        private void buildLines() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            for (Vector2 value : slotPositions.values()) {
                ImageLine imageLine = new ImageLine(skin.newDrawable("orb_line"), 10);
                imageLine.setLine(value.x, value.y, value.x + 1, value.y + 1);
                addActor(imageLine);
            }
        }

        /**
         * The first moveTo has no duration, so the flare jumps to a random icon centre. It then
         * flies to the end point in 0.2 to 0.5 s, removes itself and plays a sound. The delay
         * before the next flare is drawn from 0.1 to 0.5 s.
         */
        private void spawnFlare() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            final Image flare = new Image(skin.getDrawable("flare"));
            flare.pack();
            Vector2 value = slotPositions.get(slotOrder.random());
            flare.addAction(Actions.sequence(
                    Actions.moveTo(value.x - flare.getWidth() / 2, value.y - flare.getHeight() / 2), // 快速到位
                    Actions.moveTo(endX - flare.getWidth() / 2, endY - flare.getHeight() / 2, MathUtils.random(0.5f, 0.2f), Interpolation.pow2Out), // 再飞过去
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            flare.remove();
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_forge_dragonball.mp3");
                        }
                    }))
            );
            addActor(flare);
            nextFlareDelay = MathUtils.random(0.1f, 0.5f);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            switch (phase) {
                case 1: {
                    elapsed += delta;
                    float dur = 2f;
                    // 连线过渡
                    float t = elapsed / dur;
                    if(t < 1) {
                        t = Interpolation.pow3Out.apply(t);
                        Array<Actor> children = getChildren();
                        for (int i = 0; i < children.size; i++) {
                            ImageLine line = (ImageLine) children.get(i);
                            Vector2 startPoint = line.getStartPoint();
                            float sx = startPoint.x;
                            float sy = startPoint.y;
                            line.setLine(sx, sy, sx + (endX - sx) * t, sy + (endY - sy) * t);
                        }
                    } else {
                        // Once t reaches 1, every line is snapped exactly to the end point, so
                        // rounding in the eased path leaves no gap. The phase then advances and
                        // the lines stay fixed.
                        Array<Actor> children = getChildren();
                        for (int i = 0; i < children.size; i++) {
                            ImageLine line = (ImageLine) children.get(i);
                            Vector2 startPoint = line.getStartPoint();
                            float sx = startPoint.x;
                            float sy = startPoint.y;
                            line.setLine(sx, sy, endX, endY);
                        }
                        phase = 2;
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    elapsed += delta;
                    // Spawns at most one flare per frame. Resetting to 0 rather than subtracting
                    // the delay means a long frame does not queue extra flares.
                    if (elapsed > nextFlareDelay) {
                        elapsed = 0;
                        spawnFlare();
                    }
                }
            }
        }

        /**
         * Only an idle effect starts converging. Calls in any later phase are ignored, so a
         * converged or flaring effect is never reset to stubs.
         */
        public void start() {
            switch (phase) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    phase = 1;
                    elapsed = 0;
                    break;
            }
        }

        /**
         * Moves a converged effect into the flare phase. Calls in any other phase do nothing.
         */
        public void pause() {
            if (phase == 2) {
                phase = 3;
            }
        }

        /**
         * Stops new flares by returning to phase 2. Flares already in flight finish their own
         * action sequences.
         */
        public void resume() {
            if (phase == 3) {
                phase = 2;
            }
        }
    }

    /**
     * `screen` is assigned before buildLayout because the OrbBoard constructor passes it to
     * SuperBallWidget.
     */
    public OrbPanel(GameScreen screen) {
        this.screen = screen;
        buildLayout();
    }

    /**
     * Builds the panel top to bottom: scattered stars, the orb frame and skill row, then the board
     * and card stack. A trailing expanding cell pushes both rows to the top. The four skill slots
     * and three frames are registered in index order, which refreshSlots relies on.
     */
    private void buildLayout() {
        GameAssets game = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = game.getSkin();
        setBackground(UiUtils.wrapDrawable(skin.newDrawable("orb_widget_bg")));

        // 龙珠槽 + 按钮
        Table topTable = new Table();
        Drawable orbFrameDrawable = UiUtils.wrapDrawable(skin.newDrawable("orb_frame"));
        // 随机位置的星星
        int starNum = 14;
        // Fourteen stars are added as loose actors rather than cells, at random x 50 to 1100 and y
        // 200 to 300. They are not touchable, so they never intercept clicks meant for widgets
        // beneath.
        for (int i = 0; i < starNum; i++) {
            float x = MathUtils.random(50f, 1100f);
            float y = MathUtils.random(200f, 300f);
            Image star = new Image(skin.getDrawable("orb_star"));
            star.pack();
            star.setPosition(x, y);
            star.setTouchable(Touchable.disabled);
            addActor(star);
        }
        // All three frames share one wrapped drawable as their background.
        OrbSlot slot1 = new OrbSlot(orbFrameDrawable);
        OrbSlot slot2 = new OrbSlot(orbFrameDrawable);
        OrbSlot slot3 = new OrbSlot(orbFrameDrawable);
        topTable.defaults().space(15f);
        topTable.add(slot1).size(100);
        topTable.add(slot2).size(100);
        topTable.add(slot3).size(100);
        orbSlots.add(slot1);
        orbSlots.add(slot2);
        orbSlots.add(slot3);
        slot1.addListener(orbSlotListener);
        slot2.addListener(orbSlotListener);
        slot3.addListener(orbSlotListener);

        Table widget = new Table();
        widget.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg3")));
        Label text = new Label(GameUtils.getText("tip_current_skill"), game.getLabelStyle());
        widget.add(text).padLeft(15).padRight(8);
        text.setFontScale(0.8f);
        text.setColor(Color.valueOf("ffcb21"));
        text.setAlignment(Align.center);

        Table list = new Table();
        for (int i = 0; i < 4; i++) {
            OrbSkillSlot slot = new OrbSkillSlot();
            slot.addListener(skillSlotListener);
            skillSlots.add(slot);
            // Cells are 80 pixels, matching the 80x80 seal mask sized in OrbSkillSlot.
            list.add(slot).size(80).pad(10);
        }
        skillScroll = new ScrollPane(list);
        widget.add(skillScroll).size(400, 100);
        // Only horizontal scrolling, so more slots than fit in 400 pixels scroll sideways.
        skillScroll.setScrollingDisabled(false, true);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        style.font = game.getGeneratedFont();
        skillButton = new SkillButton(GameUtils.getText("text_skill_and_orb"),style);
        widget.add(skillButton).expand().fill().pad(10);
        skillButton.addListener(toggleListener);

        topTable.add(widget).expand().fill().padLeft(15);

        add(topTable).expandX().fillX().height(100).pad(10f, 15f, 10f, 15f);
        row();

        board = new OrbBoard();
        cardPane = new CardPane();
        // The board is first in the Stack and the card pane sits on top of it; the pane starts
        // hidden, which matches `flipped` being false.
        Stack stack = new Stack(board, cardPane);
        cardPane.setVisible(false);
        add(stack).expand().fill().height(420f);
        row();
        add().expandY();
    }

    public void pulseButton() {
        skillButton.pulse();
    }

    private class SkillButton extends TextButtonWidget {
        public SkillButton(String coinsUppercase, TextButtonStyle themeStyle) {
            super(coinsUppercase, themeStyle);
            getLabel().setFontScale(0.8f);
        }

        /**
         * The origin is centred and transform enabled so the scale pivots around the middle.
         * Clearing actions and snapping to scale 1 lets a new pulse restart cleanly mid-pulse; the
         * button shrinks to 0.7 and returns, 0.2 s each way.
         */
        public void pulse() {
            setOrigin(getWidth() / 2, getHeight() / 2);
            setTransform(true);
            clearActions();
            addAction(Actions.sequence(Actions.scaleTo(1, 1), Actions.scaleTo(0.7f, 0.7f, 0.2f, Interpolation.pow5Out), Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow5Out)));
        }
    }

    /**
     * Looks the sprite up in `animationCache` first. On a miss, it builds a looping 0.1
     * s-per-frame Animation from the AnimationCache frames and stores it, so later calls with the
     * same sprite name return the same object.
     */
    public Animation getOrbAnimation(LevelTable.LevelInfo slot) {
        Animation animation = animationCache.get(slot.spriteName);
        if (animation == null) {
            Animation orig = ServiceLocator.get().getInstance(AnimationCache.class).getAnimation(slot.spriteName);
            animation = new Animation(0.1f, orig.getKeyFrames());
            animation.setPlayMode(Animation.PlayMode.LOOP);
            animationCache.put(slot.spriteName, animation);
        }
        return animation;
    }

    /**
     * Re-reads the profile into the top row, then calls the board and card refreshes, so one call
     * brings every part of the panel up to date.
     */
    public void refreshSlots() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        OrbManager ou = profile.userData.orbSkModel;
        IntArray skills = ou.usingSkills;
        int maxSlots = ou.usingSkillSlots.get();
        int bossChests = profile.userData.prestigeCount;
        // 刷新当前法球槽
        boolean canSealed = profile.userData.sealEnabled;
        for (int i = 0; i < skillSlots.size; i++) {
            OrbSkillSlot slot = skillSlots.get(i);
            // Sealing depends only on the prestige count and is set independently of slot content,
            // so a slot can be sealed and hold a skill at the same time. skillSlotPrestige needs
            // at least four entries.
            if (canSealed && bossChests < profile.gameConfig.skillSlotPrestige[i]) {
                slot.setSealed(true);
            } else {
                slot.setSealed(false);
            }
            // For example, usingSkills [7] with usingSkillSlots 2 gives slot 0 showing skill 7,
            // slot 1 empty, and slots 2 and 3 locked.
            if (i < skills.size) {
                SkillTable.Skill orb = profile.orbSkills.get(skills.get(i));
                slot.showSkill(orb);
            } else if (i < maxSlots){
                slot.setEmpty();
            } else {
                slot.setLocked();
            }
        }
        IntArray currentOrbs = profile.userData.usingOrbs;
        for (int i = 0; i < currentOrbs.size; i++) {
            int orbId = currentOrbs.get(i);
            LevelTable.LevelInfo slot = profile.orbs.get(orbId);
            // Orbs beyond the three frames are ignored. Frames with no matching entry keep their
            // previous orb and mask, and a new frame starts with its mask shown.
            if (i < orbSlots.size) {
                OrbSlot card = orbSlots.get(i);
                card.setOrb(slot);
                if (canSealed && bossChests < profile.gameConfig.orbSlotPrestige[i]) {
                    card.setMaskShown(true);
                } else {
                    card.setMaskShown(false);
                }
            }
        }
        board.refreshSlots();
        cardPane.refresh();
    }

    public void replayEffect() {
        // Does nothing until showEffect has created the effect.
        LandEnergyConfig effect = board.effect;
        if (effect != null) {
            effect.play();
        }
    }

    public void dismissLinks() {
        board.dismiss();
    }

    public void startCharging() {
        // pause moves the flare effect from phase 2 into phase 3, so flares only start if the
        // convergence has finished. The energy effect and the charge loop sound start regardless.
        board.flareEffect.pause();
        board.showEffect();
        ServiceLocator.get().getInstance(SoundManager.class).playChargeLoop();
    }

    /**
     * The super orb stats (the charged orb count among them) show over the top row while a charge
     * runs; stopCharging hides them again.
     */
    public void refreshBanner() {
        // The banner is built on first call, sized to the panel width at that moment and pinned to
        // its top edge as a loose actor above the rows. Later size changes do not move it.
        if (banner == null) {
            banner = new StatsPanel();
            banner.setSize(getWidth(), 170);
            banner.setPosition(0, getHeight() - banner.getHeight());
            addActor(banner);
        }
        banner.setVisible(true);
        banner.refresh();
    }

    /**
     * Undoes startCharging and refreshBanner: hides the banner if one exists, returns the flare
     * effect from phase 3 to 2, fades the energy effect out, unchecks the forge button, and stops
     * the bar and sound.
     */
    public void stopCharging() {
        if (banner != null) {
            banner.setVisible(false);
        }
        board.flareEffect.resume();
        board.resetButtons();
        board.chargeBar.stopCharge();
        ServiceLocator.get().getInstance(SoundManager.class).stopChargeLoop();
    }

    /**
     * A table holding the orb animation in a cell, plus a count badge and lock icon as loose
     * actors placed by hand. Board refreshSlots drives the badge and lock.
     */
    private class OrbIconSlot extends Table implements Hittable {
        AnimatedImage orbView;
        Label countLabel;
        Image lockIcon;
        boolean labelAtTop;

        public OrbIconSlot(AnimatedDrawable slot, boolean labelAtTop) {
            this.labelAtTop = labelAtTop;
            // Sets LOOP on the copy made in the OrbBoard constructor, so the orb animates
            // continuously.
            slot.getAnimation().setPlayMode(Animation.PlayMode.LOOP);
            add(orbView = new AnimatedImage(slot, Scaling.fit)).center();
            setTransform(true);
            GameAssets game = ServiceLocator.get().getInstance(GameAssets.class);
            // Packed at two digits; layout centres the badge using this packed width.
            countLabel = new Label("10", new Label.LabelStyle(game.getGoldenFont(), Color.WHITE));
            countLabel.pack();
            addActor(countLabel);
            lockIcon = new Image(game.getSkin().getDrawable("icon_lock"), Scaling.fit);
            lockIcon.setSize(30, 39);
            // Positioned near the middle of the 88-pixel icon.
            lockIcon.setPosition(29, 26);
            addActor(lockIcon);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public void setCount(int count) {
            // The text is updated even when hidden, and any count of zero or below hides the
            // badge.
            countLabel.setText(count + "");
            countLabel.setVisible(count > 0);
        }

        public void setLockShown(boolean shown) {
            lockIcon.setVisible(shown);
        }

        public void setSpeed(float speed) {
        }

        @Override
        public void layout() {
            super.layout();
            // For an 88-pixel icon the badge sits at y 73 when labelAtTop is set, otherwise at y
            // -15, just below the icon.
            countLabel.setPosition((getWidth() - countLabel.getWidth()) / 2, labelAtTop ? (getHeight()  - 15) : -15);
        }
    }
    /**
     * A skill slot has three display states, set by showSkill, setEmpty and setLocked. Each setter
     * writes both flags, so `locked` and `empty` are never true together. The seal is an
     * independent overlay toggled by setSealed.
     */
    private class OrbSkillSlot extends Table implements Hittable {
        boolean locked;
        boolean empty;
        boolean sealed;
        Image lockIcon;
        Image sealMask;

        public OrbSkillSlot() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            // Shown only until the first refreshSlots, which sets a state-specific background.
            setBackground(skin.getDrawable("orb_skill_linkdmg"));
            add(lockIcon = new Image(skin.getDrawable("icon_lock"), Scaling.fit)).size(60).center();
            lockIcon.setVisible(false);
            sealMask = new Image(skin.getDrawable("orb_skill_mask_sealed"));
            sealMask.setSize(80, 80);
            sealMask.setVisible(false);
            addActor(sealMask);
            // Each slot registers itself with UiUtils on construction.
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * The user object is what `skillSlotListener` reads to unequip. The background becomes the
         * skill's own icon drawable.
         */
        public void showSkill(SkillTable.Skill skill) {
            empty = false;
            locked = false;
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            setUserObject(skill);
            lockIcon.setVisible(false);
            setBackground(skin.getDrawable(skill.icon));
        }

        public boolean isEmpty() {
            return empty;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isSealed() {
            return sealed;
        }

        /**
         * Clearing the user object makes a click toggle the views instead of removing a skill.
         */
        public void setEmpty() {
            empty = true;
            locked = false;
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            setUserObject(null);
            lockIcon.setVisible(false);
            setBackground(skin.getDrawable("orb_skill_frame"));
        }

        /**
         * The lock icon shows over the plain frame, and `skillSlotListener` takes the purchase
         * path for this state.
         */
        public void setLocked() {
            locked = true;
            empty = false;
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            setUserObject(null);
            lockIcon.setVisible(true);
            setBackground(skin.getDrawable("orb_skill_frame"));
        }

        public void setSealed(boolean sealed) {
            this.sealed = sealed;
            sealMask.setVisible(sealed);
        }
    }
    /**
     * A card stacks two contents: `contentTable` for a learned skill and `lockedContent` for new
     * or locked slots. The tip label sits below both. showOrb, showNewSlot and showLocked each
     * choose one content and set the user object and `unlockInfo` that `cardListener` reads.
     */
    private class OrbSkillCard extends Table implements Hittable {
        Drawable normalBg;
        Drawable unlockBg;
        public SlotUnlockTable.SlotUnlock unlockInfo; // 槽解锁条件
        Table contentTable;
        Image icon;
        Grid orbThumbs;
        Grid starRow;
        Label nameLabel;
        Label effectLabel;
        Label chantLabel;
        Label cdLabel;
        Label tipLabel;

        // 未解锁状态的组件
        Table lockedContent;
        Image diamondIcon;
        Label costLabel;
        Label lockedHint;
        Image lockOverlay; // 锁图标叠加在框上

        public OrbSkillCard() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            contentTable = new Table();
            pad(10, 10, 8, 10);
            normalBg = UiUtils.wrapDrawable(skin.newDrawable("orb_skill_bg_normal"));
            // Both backgrounds are built once, and the show methods switch between them without
            // creating new drawables.
            unlockBg = UiUtils.wrapDrawable(skin.newDrawable("orb_skill_bg_unlock"));
            setBackground(normalBg);
            icon = new Image(skin.getDrawable("orb_skill_bozang"));
            contentTable.add(icon).size(89).pad(15, 10, 8, 10).align(Align.topLeft);
            Table column = new Table();
            column.defaults().space(6f);
            // Three placeholder thumbnails that showOrb replaces with the skill's orbs.
            orbThumbs = new Grid(1, 3);
            orbThumbs.setSpacing(5,0);
            orbThumbs.addActor(new Image(skin.getDrawable("orb_golden_thumb"), Scaling.fit));
            orbThumbs.addActor(new Image(skin.getDrawable("orb_green_thumb"), Scaling.fit));
            orbThumbs.addActor(new Image(skin.getDrawable("orb_fire_thumb"), Scaling.fit));
            // Ten star images that showOrb shows or hides by skill level.
            starRow = new Grid(1, 10);
            starRow.setSpacing(3, 0);
            for (int i = 0; i < 10; i++) {
                starRow.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
            }
            nameLabel = new Label("", assets.getLabelStyle());
            column.add(nameLabel).left().padTop(5);
            nameLabel.setColor(Color.valueOf("63db52"));
            column.add(orbThumbs).expandX().right().size(60, 20).padRight(10);
            column.row();
            Table couplet = new Table();
            effectLabel = new Label("", assets.getLabelStyle());
            couplet.add(effectLabel).left();
            effectLabel.setFontScale(0.7f);
            effectLabel.setColor(Color.valueOf("63db52"));
            couplet.add(starRow).size(220, 20).padLeft(10);
            column.add(couplet).left().colspan(2);
            column.row();
            Table resource = new Table();
            Label chant = new Label(GameUtils.getText("text_chant"), assets.getLabelStyle());
            resource.add(chant);
            chant.setFontScale(0.6f);
            // Placeholder in the minutes'seconds format that showOrb writes.
            chantLabel = new Label("00'30", assets.getLabelStyle());
            resource.add(chantLabel).left().padLeft(5);
            chantLabel.setFontScale(0.6f);
            resource.add().width(60);
            Label cd = new Label(GameUtils.getText("text_cd"), assets.getLabelStyle());
            resource.add(cd);
            cd.setFontScale(0.6f);
            cdLabel = new Label("00'30", assets.getLabelStyle());
            resource.add(cdLabel).expandX().left().padLeft(5);
            cdLabel.setFontScale(0.6f);
            column.add(resource).padRight(50).colspan(2).expandX().left();
            contentTable.add(column).expandX().fillX();
            lockedContent = new Table();
            Image frame = new Image(skin.getDrawable("orb_skill_frame"));
            lockedContent.add(frame).size(89).pad(15, 10, 8, 10).align(Align.topLeft);

            Table unlockTable = new Table();
            unlockTable.defaults().left().space(6f);
            unlockTable.align(Align.topLeft);
            Label title = new Label(GameUtils.getText("tip_orb_skill_slot"), assets.getLabelStyle());
            unlockTable.add(title).padTop(14).expandX().left();
            title.setColor(Color.valueOf("ffcb21"));
            diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit);
            unlockTable.add(diamondIcon).size(30).padTop(14);
            costLabel = new Label(" x 10", assets.getLabelStyle());
            unlockTable.add(costLabel).padRight(10).padTop(14);
            costLabel.setFontScale(0.8f);
            unlockTable.row();
            lockedHint = new Label("", assets.getLabelStyle());
            unlockTable.add(lockedHint).colspan(3);
            lockedHint.setFontScale(0.8f);
            lockedContent.add(unlockTable).expand().fill();
            lockedContent.setVisible(false);
            lockOverlay = new Image(skin.getDrawable("icon_lock"));
            lockOverlay.pack();
            // Sits over the frame image inside the locked content, so it hides with that content.
            lockOverlay.setPosition(28, 17);
            lockedContent.addActor(lockOverlay);

            add(new Stack(contentTable, lockedContent)).expandX().fillX();
            row();
            tipLabel = new Label("", assets.getLabelStyle());
            // Fixed 480x100 area with wrapping, so long descriptions wrap rather than widen the
            // card.
            add(tipLabel).size(480, 100).center();
            tipLabel.setFontScale(0.7f);
            tipLabel.setWrap(true);
            tipLabel.setAlignment(Align.topLeft);

            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Shows a learned skill and clears `unlockInfo`, so `cardListener` takes the equip path.
         */
        public void showOrb(SkillTable.Skill orb) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            setUserObject(orb);
            setBackground(normalBg);
            unlockInfo = null;
            icon.setDrawable(skin.getDrawable(orb.icon));
            lockOverlay.setVisible(false);

            nameLabel.setText(GameUtils.getText(orb.name));
            tipLabel.setText(DescText.orbSkillDesc(orb));
            effectLabel.setText(DescText.orbCastType(orb));

            float chantTime = orb.chantDuration;
            // Truncates to whole seconds, so 7.9 shows as 00'07.
            chantLabel.setText(String.format("00'%02d", (int) chantTime));

            int cdSeconds = orb.cooldown;
            // For example, 95 seconds gives 1 and 35, shown as 01'35.
            int cdMin = cdSeconds / 60;
            int cdSec = cdSeconds % 60;
            cdLabel.setText(String.format("%02d'%02d", cdMin, cdSec));

            contentTable.setVisible(true);
            lockedContent.setVisible(false);

            Array<Actor> children = orbThumbs.getChildren();
            // Orb ids index GameData.orbThumbnails directly, and any orbs beyond the three
            // thumbnails are skipped.
            for (int i = 0; i < orb.orbs.length; i++) {
                if (i < children.size) {
                    Image thumb = (Image) children.get(i);
                    int slotId = orb.orbs[i];
                    String icon = GameData.orbThumbnails[slotId];
                    thumb.setDrawable(skin.getDrawable(icon));
                }
            }
            Array<Actor> actors = starRow.getChildren();
            int starNum = orb.level;
            for (int i = 0; i < actors.size; i++) {
                Actor star = actors.get(i);
                star.setVisible(i <= starNum);
            }
        }

        // 显示未解锁状态: 图标、名称为槽, 提示解锁条件, 钻石数
        public void showLocked(SlotUnlockTable.SlotUnlock unlock) {
            // Clearing the user object while keeping the unlock info sends a click on this card to
            // the diamond purchase path in `cardListener`.
            unlockInfo = unlock;
            setUserObject(null);
            // 不显示原来技能内容, 而是显示到 lockedContent
            contentTable.setVisible(false);
            lockedContent.setVisible(true);
            // 切换为解锁背景
            setBackground(unlockBg);
            lockOverlay.setVisible(true); // 锁图标显示在框上

            lockedHint.setText(GameUtils.getText("tip_orb_skill_locked"));
            // 显示钻石价格
            diamondIcon.setVisible(true);
            costLabel.setVisible(true);
            costLabel.setText(String.format(" x %d", unlock.diamondUnlock));
            // Only types 2 and 3 set the tip text. Any other type leaves whatever tip the card
            // showed before.
            switch (unlock.type) {
                case 2: {
                    tipLabel.setText(GameUtils.formatText("tip_orb_skill_unlock2", GameUtils.getText("text_hero_name"), unlock.param, unlock.diamondUnlock));
                    break;
                }
                case 3: {
                    tipLabel.setText(GameUtils.formatText("tip_orb_skill_unlock3", GameUtils.getText("text_hero_name"), unlock.param, unlock.diamondUnlock));
                    break;
                }
            }
        }

        public SlotUnlockTable.SlotUnlock getUnlockInfo() {
            return unlockInfo;
        }

        /**
         * Both the user object and the unlock info are cleared, so `cardListener` ignores clicks
         * on this card. The diamond price is hidden.
         */
        public void showNewSlot() {
            contentTable.setVisible(false);
            lockedContent.setVisible(true);
            setBackground(normalBg);
            lockedHint.setText(GameUtils.getText("tip_can_learn_new_orb_skill"));
            lockOverlay.setVisible(false);
            setUserObject(null);
            unlockInfo = null;
            diamondIcon.setVisible(false);
            costLabel.setVisible(false);
            tipLabel.setText(GameUtils.getText("tip_new_orb_skill_slot_intro"));
        }
    }
    /**
     * A top-row frame showing the animated orb with padding. When `showMask` is set, it draws the
     * seal sprite over the whole frame after the frame and orb.
     */
    private class OrbSlot extends Container<Image> implements Hittable {
        private LevelTable.LevelInfo orb;
        /**
         * True by default, so a frame is masked until refreshSlots decides otherwise.
         */
        private boolean showMask = true;
        private AnimatedImage orbView;
        private Sprite sealMask;

        public OrbSlot(Drawable drawable) {
            AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
            // Starts with the thunder animation until setOrb supplies the real orb.
            orbView = new AnimatedImage(new AnimatedDrawable(cache.getAnimation("orb_thunder")), Scaling.fit);
            setActor(orbView);
            setBackground(drawable);
            pad(10);
            sealMask = ServiceLocator.get().getInstance(GameAssets.class).getSkin().getSprite("orb_skill_mask_sealed");
            UiUtils.registerHittable(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (showMask) {
                // The sprite bounds are reset on every draw, so the mask follows the slot's size
                // and position.
                sealMask.setBounds(getX(), getY(), getWidth(), getHeight());
                sealMask.draw(batch, parentAlpha);
            }
        }

        /**
         * A null orb hides the image. Otherwise the shared looping animation from getOrbAnimation
         * is swapped in.
         */
        public void setOrb(LevelTable.LevelInfo slot) {
            this.orb = slot;
            if (slot != null) {
                orbView.setVisible(true);
                orbView.getDrawable().setAnimation(getOrbAnimation(orb));
            } else {
                orbView.setVisible(false);
            }
        }

        public boolean isMaskShown() {
            return showMask;
        }

        public void setMaskShown(boolean shown) {
            showMask = shown;
        }
    }
    /**
     * Draws saved triples as lines between orb centres, drawing each pair of orbs only once. It
     * fills the board and is not touchable, so it never takes touches from the icons.
     */
    private class ConnectionLines extends WidgetGroup {
        /**
         * Triples already drawn, compared by identity.
         */
        Array<OrbManager.Triple> connections = new Array<OrbManager.Triple>();
        /**
         * Keys from lineKey for every pair already drawn, so triples that share an edge add no
         * second line.
         */
        IntSet drawnLines = new IntSet();

        public ConnectionLines() {
            setFillParent(true);
            setTouchable(Touchable.disabled);
        }

        /**
         * A triple draws three lines between its orb centres from `slotPositions`, one per pair,
         * skipping pairs already drawn.
         */
        private void addLines(OrbManager.Triple triple) {
            connections.add(triple);
            Vector2 p1 = slotPositions.get(triple.values[0]);
            Vector2 p2 = slotPositions.get(triple.values[1]);
            Vector2 p3 = slotPositions.get(triple.values[2]);
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            int line1Key = lineKey(triple.values[0], triple.values[1]);
            if (!drawnLines.contains(line1Key)) {
                drawnLines.add(line1Key);
                ImageLine line1 = new ImageLine(skin.newDrawable("orb_line"), 10);
                line1.setLine(p1.x, p1.y, p2.x, p2.y);
                addActor(line1);
            }
            int line2Key = lineKey(triple.values[0], triple.values[2]);
            if (!drawnLines.contains(line2Key)) {
                drawnLines.add(line2Key);
                ImageLine line2 = new ImageLine(skin.newDrawable("orb_line"), 10);
                line2.setLine(p1.x, p1.y, p3.x, p3.y);
                addActor(line2);
            }
            int line3Key = lineKey(triple.values[1], triple.values[2]);
            if (!drawnLines.contains(line3Key)) {
                drawnLines.add(line3Key);
                ImageLine line3 = new ImageLine(skin.newDrawable("orb_line"), 10);
                line3.setLine(p2.x, p2.y, p3.x, p3.y);
                addActor(line3);
            }
        }

        /**
         * Order-independent key: smaller id times ten plus the larger, so both (4,1) and (1,4)
         * give 14. Keys stay distinct while ids are below ten.
         */
        private int lineKey(int a, int b) {
            if (a > b) {
                return b * 10 + a;
            }
            return a * 10 + b;
        }

        /**
         * Only adds: each Triple object not yet in `connections` gets its lines, and objects
         * already seen are skipped. Nothing is ever removed.
         */
        public void rebuild() {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            OrbManager userData = profile.userData.orbSkModel;
            for (int i = 0; i < userData.triples.size; i++) {
                OrbManager.Triple triple = userData.triples.get(i);
                if (!connections.contains(triple, true)) {
                    addLines(triple);
                }
            }
        }
    }


}
