/*
 * Builds and refreshes the swordman's hero card: an animated skeleton of the hero, name and level,
 * HP and damage rows with current and next-level values, a level-up button with its cost, a
 * join-battle toggle and a prestige button. The constructor creates one shared click listener and
 * then build() lays out the widgets; the buttons, the hero actor and the +10 popup all send their
 * clicks through that listener, which tells them apart by the listener actor. refresh() reads the
 * save profile, player stats and battle bonuses from the service locator and rewrites the labels
 * and the button state. When the level's avatar tier changes, it also rebuilds the skeleton. The
 * stat rows and button keep their constructor texts until refresh runs, and several click paths
 * call refresh themselves.
 */
package ui.hero;

import app.battle.GameUtils;
import app.battle3.BattleStats;
import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PlayerData;
import app.game3.PlayerStats;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import app.ui.ContentPanel;
import app.ui.TalkLabel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

import app.core.EventBus;
import app.core.ServiceLocator;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class HeroInfoPanel extends Table {

    /**
     * One stat line: an icon cell, then a table with a background holding the colored caption, the
     * current value, an arrow icon and the next value. The trailing expandX cell takes the spare
     * width, so the fixed-width labels stay at the left. The last constructor argument is shown as
     * the next-level value.
     */
    private class StatRow extends Table {

        public StatRow(Drawable icon, String caption, String current, String max) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            add(this.icon = new Image(icon, Scaling.fit)).size(38).center();
            Table table = new Table();
            table.defaults().space(6);
            table.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));
            table.add(levelLabel = new Label(caption, assets.getLabelStyle())).padLeft(25).center().padRight(10).width(50);
            levelLabel.setAlignment(Align.center);
            table.add(currentLabel = new Label(current, assets.getLabelStyle())).width(110);
            currentLabel.setFontScale(0.8f);
            currentLabel.setAlignment(Align.center);
            table.add(new Image(skin.getDrawable("icon_next_lv"))).pad(2).padBottom(-2);
            table.add(nextLabel = new Label(max, assets.getLabelStyle())).width(110);
            nextLabel.setFontScale(0.8f);
            nextLabel.setAlignment(Align.center);
            table.add().expandX();
            add(table).padLeft(10).expand().fill();
        }

        /**
         * Only the two number labels change; the icon and caption set in the constructor stay
         * fixed.
         */
        public void setValues(String current, String next) {
            currentLabel.setText(current);
            nextLabel.setText(next);
        }

        Image icon;
        Label levelLabel;
        Label currentLabel;
        Label nextLabel;
    }

    /**
     * Hittable table that shows either the level-up caption with a coin icon and cost, or, in
     * state 2, a single centered prestige label. setState drives an int state that swaps
     * visibility and background, and a press shrinks the button unless it is grayed. The panel's
     * shared listener decides what a click does; the listener added here only handles the press
     * look.
     */
    private class LevelUpButton extends Table implements Hittable {

        public LevelUpButton() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            readyBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            grayBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            maxBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_golden"));
            setBackground(readyBackground);
            this.pad(5);
            // The caption spans both columns of the second row, which holds the coin icon and the
            // amount.
            add(captionLabel = new Label(GameUtils.getText("text_levelup"), assets.getLabelStyle())).expandX().center().colspan(2);
            captionLabel.setFontScale(1);
            captionLabel.setTouchable(Touchable.disabled);
            captionLabel.setColor(Color.valueOf("fbd93c"));
            row().padTop(10);
            add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(27).padLeft(10);
            add(valueLabel = new Label("1000000", new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE))).left().width(140);
            valueLabel.setFontScale(0.8f);
            valueLabel.setAlignment(Align.center);
            valueLabel.setTouchable(Touchable.disabled);
            // maxLabel is added with addActor rather than as a cell, so the table layout ignores
            // it and layout() below centers it by hand.
            maxLabel = new Label(GameUtils.getText("text_prestige"), assets.getLabelStyle());
            maxLabel.setAlignment(Align.center);
            maxLabel.setVisible(false);
            addActor(maxLabel);
            // Transform is enabled so the setScale press effect below actually scales the button
            // and its children when drawn.
            setTransform(true);
            UiUtils.registerHittable(this);
            addListener(new ClickListener() {
                // While grayed (active is true in state 1), the press is refused: returning false
                // keeps this listener from tracking the touch, so there is no shrink. Otherwise
                // the origin moves to the center first, so the 0.9 scale shrinks toward the middle
                // rather than the lower-left corner.
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (active) {
                        return false;
                    } else {
                        setOrigin(getWidth() / 2, getHeight() / 2);
                        setScale(0.9f);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                }

                // Restores full size on release; touchUp only reaches this listener after its
                // touchDown returned true.
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        // 0: ready, 1: grayed out, 2: prestige label only
        private void updateState() {
            // Each case sets the active flag and the visibility of all four children together. An
            // unknown state returns before the background is set, leaving the previous look in
            // place.
            Drawable background = null;
            switch (state) {
                case 0:
                    active = false;
                    captionLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    valueLabel.setVisible(true);
                    maxLabel.setVisible(false);
                    background = readyBackground;
                    break;
                case 1:
                    active = true;
                    captionLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    valueLabel.setVisible(true);
                    maxLabel.setVisible(false);
                    background = grayBackground;
                    break;
                case 2:
                    active = false;
                    captionLabel.setVisible(false);
                    coinIcon.setVisible(false);
                    valueLabel.setVisible(false);
                    maxLabel.setVisible(true);
                    background = maxBackground;
                    break;
                default:
                    return;
            }
            setBackground(background);
        }

        public int getState() {
            return state;
        }

        /**
         * Shows the cost in the compact number format; the text stays until the next setAmount or
         * setCaption.
         */
        public void setAmount(long amount) {
            valueLabel.setText(GameUtils.formatCompactNumber(amount));
        }

        /**
         * Writes into the cost label, not the caption label, so a word such as the max text
         * replaces the number next to the coin icon.
         */
        public void setCaption(String caption) {
            valueLabel.setText(caption);
        }

        /**
         * Repeated calls with the same state do nothing, so refresh can call this on every pass
         * without redoing visibility and background.
         */
        public void setState(int state) {
            if (this.state == state) {
                return;
            }
            this.state = state;
            updateState();
        }

        /**
         * Never consumes the input here; the click listeners do the handling.
         */
        @Override
        public boolean handleInput(InputEvent event, int x) {
            return false;
        }

        /**
         * Bounds used for the hittable registration made in the constructor.
         */
        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Runs after the normal cell layout, so the free-floating prestige label is centered on
         * the current size: a 220x120 button with a 100x30 label places it at (60, 45).
         */
        @Override
        public void layout() {
            super.layout();
            maxLabel.setPosition((getWidth() - maxLabel.getWidth()) / 2, (getHeight() - maxLabel.getHeight()) / 2);
        }

        /**
         * 0 ready, 1 grayed, 2 prestige. It starts at 0, matching the ready background set in the
         * constructor, so a first setState(0) changes nothing.
         */
        int state;
        /**
         * True only in state 1. It blocks the press animation only, not the panel's click
         * handling.
         */
        boolean active;
        Drawable readyBackground;
        Drawable grayBackground;
        Drawable maxBackground;
        Label captionLabel;
        Image coinIcon;
        Label valueLabel;
        Label maxLabel;
    }

    /**
     * clickListener must exist before build() runs, because build attaches it to each widget it
     * creates.
     */
    public HeroInfoPanel(SkillsPanel panel) {
        pendingIds = new IntArray();
        clickListener = new ClickListener() {
            // Dispatches on the actor the listener is attached to. Level-up button: state 0 levels
            // up once, state 1 may open the coin-shortage dialog, and state 2 falls through to the
            // prestige dialog at the end, as does the prestige button. The popup levels up by ten,
            // the hero opens the stat panel, and the join toggle handles rest. Any other source
            // returns with no effect.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor source = event.getListenerActor();
                int level;
                long cost;
                if (source == levelUpButton) {
                    int state = levelUpButton.getState();
                    SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                    PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
                    level = profile.userData.swman.getLevel();
                    switch (state) {
                        case 0:
                            // At or above the cap nothing happens, not even the click sound.
                            if (level >= stats.getCap()) {
                                return;
                            }
                            ServiceLocator.get().getInstance(SoundManager.class).playClick();
                            // The call with 1 (10 for the popup, whose title reads +10) decides
                            // whether the step went through; on false neither the animation nor
                            // the popup changes.
                            if (!GameUtils.tryUnlockSkill(1)) {
                                return;
                            }
                            // Plays lvup once on track 0 and queues a looping idle with a 0.5 s
                            // delay, so the hero returns to idle without another call.
                            heroActor.getStateMachine().setAnimation(0, "lvup", false);
                            heroActor.getStateMachine().addAnimation(0, "idle", true, 0.5f);
                            // The cost of the +10 offer is recomputed after the step. The popup
                            // shows only when that cost is positive and affordable: cost 5000 with
                            // 4000 coins hides it.
                            cost = stats.calcItemValue();
                            if (cost <= 0 || profile.userData.getMoneyCount() < cost) {
                                hideLevelUpPopup();
                            } else {
                                showLevelUp(cost);
                            }
                            return;
                        case 1:
                            // The shortage dialog opens only when a next level exists and both the
                            // feature flag and the foreign-land flag are set; otherwise a click on
                            // the grayed button does nothing.
                            if (stats.getItem(level + 1) != null && GameConfig.featureC && profile.userData.foreignLand) {
                                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showCoinShortage();
                            }
                            return;
                        // Leaves the switch to reach the shared prestige call at the end of the
                        // method.
                        case 2:
                            break;
                        default:
                            return;
                    }
                } else {
                    // The null check keeps the comparison from matching before the popup has been
                    // created by showLevelUp.
                    if (source == levelUpPopup && levelUpPopup != null) {
                        ServiceLocator.get().getInstance(SoundManager.class).playClick();
                        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
                        if (!GameUtils.tryUnlockSkill(10)) {
                            return;
                        }
                        heroActor.getStateMachine().setAnimation(0, "lvup", false);
                        heroActor.getStateMachine().addAnimation(0, "idle", true, 0.5f);
                        cost = stats.calcItemValue();
                        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                        if (cost <= 0 || profile.userData.getMoneyCount() < cost) {
                            hideLevelUpPopup();
                        } else {
                            showLevelUp(cost);
                        }
                        return;
                    }
                    if (source == heroActor) {
                        hideTip();
                        ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showHeroStatPanel();
                        return;
                    }
                    if (source == joinButton) {
                        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                        ServiceLocator.get().getInstance(SoundManager.class).playClick();
                        // level is reused to hold the remaining rest points, which refresh shows
                        // as mm:ss, so they count seconds.
                        level = profile.userData.swman.getRestPoints();
                        if (level > 0) {
                            // Rounds up to whole minutes by adding one: 90 points give 1 + 1 = 2,
                            // and exactly 120 gives 3.
                            int minutes = level / 60 + 1;
                            skillsPanel.getContext().getGame().showConfirm(GameUtils.formatText("tip_revive_swordman", Integer.valueOf(minutes)), new Runnable() {
                                @Override
                                public void run() {
                                    // Rest is cleared and the panel refreshed only when
                                    // spendDiamondOn reports success; otherwise the
                                    // diamond-shortage dialog opens.
                                    if (profile.userData.spendDiamondOn(minutes, 7)) {
                                        profile.userData.swman.setRestPoints(0);
                                        refresh();
                                    } else {
                                        skillsPanel.getContext().getGame().showDiamondShortage();
                                    }
                                }
                            });
                        } else {
                            // With no rest left, the toggle flips the rest flag. refresh then sets
                            // the checked state to match, since checked means the hero is not
                            // resting.
                            PlayerData player = profile.userData.swman;
                            player.setRest(!player.isRest());
                            refresh();
                        }
                        return;
                    }
                    // Only the prestige button, besides state 2 above, reaches the prestige call
                    // below.
                    if (source != prestigeButton) {
                        return;
                    }
                }
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                skillsPanel.getContext().getGame().showPrestige();
            }
        };
        // Expects each actor it is attached to to carry a PetTable3.PetInfo as user object; any
        // other object type makes the cast throw.
        unitClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PetTable3.PetInfo petInfo = (PetTable3.PetInfo) event.getListenerActor().getUserObject();
                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showDragonDetail(petInfo);
            }
        };
        this.skillsPanel = panel;
        build();
    }

    /**
     * Lays out three cells in one row: the hero skeleton, a table with name, level and the two
     * stat rows, and the level-up button. The join toggle group, prestige button and shadow are
     * added with addActor at fixed coordinates, so the table layout never moves them. The skeleton
     * comes from the current level's rid through the avatar table, and shownTier records that rid
     * for refresh.
     */
    private void build() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        setBackground(UiUtils.wrapDrawable(skin.getDrawable("hero_info_bg")));
        pad(10);
        // Kept as fields because refresh swaps the toggle's up drawable between these two while
        // the hero rests.
        toggleOff = skin.newDrawable("toggle_off");
        toggleEmpty = skin.newDrawable("toggle_empty");
        HorizontalGroup group = new HorizontalGroup();
        group.addActor(joinLabel = new Label(GameUtils.getText("tip_swordman_join_battle"), assets.getLabelStyle()));
        joinLabel.setFontScale(0.8f);
        Drawable toggleOn = skin.newDrawable("toggle_on");
        // Up is toggleOff and checked is toggleOn, so the checked flag that refresh sets picks the
        // look.
        TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle(toggleOff, null, toggleOn, assets.getGeneratedFont());
        joinButton = new TextButtonWidget("", style1);
        joinButton.getLabel().setFontScale(0.7f);
        joinButton.addListener(clickListener);
        group.addActor(joinButton);
        group.space(8);
        group.setPosition(620, 182);
        addActor(group);
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple")), null, null, assets.getGeneratedFont());
        prestigeButton = new TextButtonWidget(GameUtils.getText("text_prestige"), buttonStyle);
        prestigeButton.getLabel().setFontScale(0.8f);
        prestigeButton.setSize(120, 40);
        prestigeButton.addListener(clickListener);
        prestigeButton.setPosition(50, 12);
        addActor(prestigeButton);
        Image shadow = new Image(skin.getDrawable("Alviss_shadow"));
        shadow.pack();
        shadow.setPosition(76, 58);
        addActor(shadow);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        UpgradeTable.UpgradeLevel level = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
        AvatarTable.AvatarInfo avatar = profile.resources.get(level.rid);
        shownTier = level.rid;
        AnimationStateData skeletonData = registry.getAnimationState(avatar.skeleton);
        heroActor = new ContentPanel(assets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        // Skin parts are set here from the land-unlocked and pending-trace flags.
        GameUtils.setPlayerSkinVisibility(heroActor.getModel(), profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
        heroActor.getStateMachine().setAnimation(0, "idle", true);
        heroActor.setOffset(52, 70);
        heroActor.addListener(clickListener);
        GameUtils.refreshSwordIcons(heroActor.getModel());
        add(heroActor).size(110, 150).padLeft(40).center().padBottom(50);
        Table table = new Table();
        table.add(titleLabel = new Label(GameUtils.getHeroName(), assets.getLabelStyle())).padLeft(65);
        titleLabel.setFontScale(0.9f);
        table.add(levelLabel = new Label(GameUtils.formatText("tip_lv", Integer.valueOf(profile.userData.swman.getLevel())), assets.getLabelStyle())).padLeft(8).expandX().left();
        levelLabel.setFontScale(0.9f);
        table.row();
        table.add(hpRow = new StatRow(skin.getDrawable("hp"), "[#f63f4d]" + GameUtils.getText("text_hp") + "[]", "10000", "12000")).expandX().fillX().padTop(10).colspan(2);
        table.row();
        table.add(dmgRow = new StatRow(skin.getDrawable("sword_icon"), "[#f5c505]" + GameUtils.getText("text_dmg") + "[]", "10000", "12000")).expandX().fillX().padTop(10).colspan(2);
        add(table).expandY().fillY().width(590).padLeft(50).padTop(5);
        add(levelUpButton = new LevelUpButton()).size(220, 120).center().expand();
        // Replaces the coin drawable chosen in LevelUpButton's constructor with scoin.
        levelUpButton.coinIcon.setDrawable(skin.getDrawable("scoin"));
        levelUpButton.addListener(clickListener);
    }

    /**
     * Creates the +10 popup on first use and reuses it afterward, placing it 250 units left of the
     * level-up button at that button's position at that moment. Each call clears running actions
     * and restarts the sequence: alpha 1, two seconds shown, a one-second pow2In fade, hide, then
     * event 1033 posted with the popup. The same event is also posted right away after the cost
     * text is set, so listeners hear it both when the popup is shown and when it is hidden.
     */
    private void showLevelUp(long coins) {
        if (levelUpPopup == null) {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            (levelUpPopup = new app.ui.LevelUpButton()).setCoinIcon(skin.getDrawable("scoin"));
            levelUpPopup.setTitle(GameUtils.getText("text_levelup") + " +10");
            levelUpPopup.setSize(220, 120);
            levelUpPopup.showYellowBackground();
            levelUpPopup.setPosition(levelUpButton.getX() - 250, levelUpButton.getY());
            levelUpPopup.addListener(clickListener);
            addActor(levelUpPopup);
        }
        levelUpPopup.clearActions();
        levelUpPopup.setVisible(true);
        levelUpPopup.addAction(Actions.sequence(Actions.alpha(1), Actions.delay(2), Actions.fadeOut(1, Interpolation.pow2In), Actions.hide(), Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get().getInstance(EventBus.class).post(1033, levelUpPopup);
            }
        })));
        levelUpPopup.setCost(GameUtils.formatCompactNumber(coins));
        ServiceLocator.get().getInstance(EventBus.class).post(1033, levelUpPopup);
    }

    /**
     * Fades the tip over half a second and removes it from its parent. The field is cleared at
     * once, so a second call during the fade does nothing.
     */
    public void hideTip() {
        if (tipActor != null) {
            tipActor.clearActions();
            tipActor.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            tipActor = null;
        }
    }

    /**
     * Clearing actions before hiding also cancels the delayed post of event 1033 queued by
     * showLevelUp.
     */
    public void hideLevelUpPopup() {
        if (levelUpPopup != null) {
            levelUpPopup.clearActions();
            levelUpPopup.setVisible(false);
        }
    }

    /**
     * Reads the level and the current and next rows from PlayerStats. current is used without a
     * null check, while next is null past the last level, which switches the next-value texts to
     * the max word and the button to grayed. The skeleton is rebuilt only when the rid differs
     * from shownTier, and animations change only when the wanted one is not already current.
     */
    public void refresh() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        int level = profile.userData.swman.getLevel();
        UpgradeTable.UpgradeLevel current = stats.getItem(level);
        UpgradeTable.UpgradeLevel next = stats.getItem(level + 1);
        titleLabel.setText(GameUtils.getHeroName());
        // At home the swordman may join the battle or rest; in the foreign land his prestige opens.
        joinLabel.setVisible(!profile.userData.foreignLand);
        joinButton.setVisible(!profile.userData.foreignLand);
        prestigeButton.setVisible(profile.userData.foreignLand);
        String maxText = GameUtils.getText("text_max");
        BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
        // Current HP scales by hitBonus + 1 + dashSpeed and the cast truncates: hp 1000, hitBonus
        // 0.2, dashSpeed 0.1 gives 1000 * 1.3 = 1300. Damage scales by attackBonus + 1.
        long currentHp = (long) (current.hp * (battleStats.hitBonus + 1 + hero.dashSpeed));
        long currentDmg = (long) (current.damage * (battleStats.attackBonus + 1));
        // Next-level values scale by hitBonus + 1 and attackBonus + 1, so hp 1200 with hitBonus
        // 0.2 gives 1440. When next is null the 0 is never shown, because the texts below use the
        // max word.
        long nextHpVal = next != null ? (long) (next.hp * (battleStats.hitBonus + 1)) : 0;
        long nextDmgVal = next != null ? (long) (next.damage * (battleStats.attackBonus + 1)) : 0;
        String nextHp = next != null ? GameUtils.formatCompactNumber(nextHpVal) : maxText;
        String nextDmg = next != null ? GameUtils.formatCompactNumber(nextDmgVal) : maxText;
        // A new rid means a new avatar: a fresh Skeleton and AnimationState replace the old pair
        // and idle starts looping.
        if (current.rid != shownTier) {
            shownTier = current.rid;
            AvatarTable.AvatarInfo avatar = profile.resources.get(current.rid);
            SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonData = registry.getAnimationState(avatar.skeleton);
            heroActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
            heroActor.setStateMachine(new AnimationState(skeletonData));
            heroActor.getStateMachine().setAnimation(0, "idle", true);
        }
        // Sword icons are refreshed on every call, including on a model just rebuilt above.
        GameUtils.refreshSwordIcons(heroActor.getModel());
        int restPoints = profile.userData.swman.getRestPoints();
        AnimationState.TrackEntry current2 = heroActor.getStateMachine().getCurrent(0);
        String curAnimName;
        // Resting: the points print as mm:ss, so 125 gives 02:05. The toggle shows the empty
        // drawable and is disabled and unchecked, and the hero switches to the looping weak
        // animation unless it is already current.
        if (restPoints > 0) {
            int minutes = restPoints / 60;
            int seconds = restPoints % 60;
            joinButton.setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)));
            joinButton.getStyle().up = toggleEmpty;
            joinButton.setDisabled(true);
            joinButton.setChecked(false);
            joinLabel.setText(GameUtils.getText("tip_swordman_resting"));
            // When track 0 has no current entry, no animation is started here.
            if (current2 != null && current2.getAnimation() != null) {
                curAnimName = current2.getAnimation().getName();
                if (!"weak".equals(curAnimName)) {
                    heroActor.getStateMachine().setAnimation(0, "weak", true);
                }
            }
        } else {
            // Checked means joining the battle, that is, not resting. The up drawable goes back to
            // toggleOff and the time text is cleared.
            joinButton.setChecked(!profile.userData.swman.isRest());
            joinButton.setDisabled(false);
            joinButton.getStyle().up = toggleOff;
            joinButton.setText("");
            joinLabel.setText(GameUtils.getText("tip_swordman_join_battle"));
            if (current2 != null && current2.getAnimation() != null) {
                curAnimName = current2.getAnimation().getName();
                if (!"idle".equals(curAnimName)) {
                    heroActor.getStateMachine().setAnimation(0, "idle", true);
                }
            }
        }
        hpRow.setValues(GameUtils.formatCompactNumber(currentHp), nextHp);
        dmgRow.setValues(GameUtils.formatCompactNumber(currentDmg), nextDmg);
        levelLabel.setText(GameUtils.formatText("tip_lv", Integer.valueOf(level)));
        // The level-up cost is shown only when a next level exists and prestige is unlocked (in
        // the foreign land). The cost comes from the current level's row. Otherwise the button is
        // grayed and reads "max".
        if (next != null && profile.userData.foreignLand) {
            // With levelupCost 5000, 4000 coins give state 1 (grayed) and 6000 coins give state 0.
            long cost = current.levelupCost;
            levelUpButton.setAmount(cost);
            levelUpButton.setState(profile.userData.getMoneyCount() < cost ? 1 : 0);
        } else {
            // The grayed state with the cost label overwritten by the max word; the listener's
            // state-1 branch still checks for a next level before showing any dialog.
            levelUpButton.setState(1);
            levelUpButton.setCaption(GameUtils.getText("text_max"));
        }
    }

    @Override
    public void layout() {
        super.layout();
    }

    /**
     * Skeleton display of the hero; also a click source that opens the hero stat panel.
     */
    ContentPanel heroActor;
    Label levelLabel;
    Label titleLabel;
    StatRow hpRow;
    StatRow dmgRow;
    LevelUpButton levelUpButton;
    /**
     * Created lazily by showLevelUp and null until then, which is why hideLevelUpPopup and the
     * listener test it.
     */
    app.ui.LevelUpButton levelUpPopup;
    TalkLabel tipActor;
    Label joinLabel;
    TextButtonWidget joinButton;
    TextButtonWidget prestigeButton;
    Drawable toggleOff;
    Drawable toggleEmpty;
    /**
     * rid of the avatar whose skeleton is loaded; refresh compares against it to avoid rebuilding
     * the skeleton on every call.
     */
    int shownTier;
    IntArray pendingIds;
    ClickListener clickListener;
    ClickListener unitClickListener;
    SkillsPanel skillsPanel;
}
