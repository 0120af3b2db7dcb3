/*
 * Builds and refreshes the battle heads-up panel: a left column with the player's avatar, level,
 * currencies, HP bar, a mode toggle and a level-up button, and a right row of three dragon slots
 * (red, thunder, water). The panel reads its data from services fetched through ServiceLocator
 * (SaveProfile, BattleHero, PlayerStats, ArtifactStats) and from the entities held in GameGlobals,
 * looking up their components in GameWorld pools and Components. act() calls updateDragonSlots()
 * about every 0.4 s, which repaints HP, level, cost and button state for the player and each slot.
 * refreshCurrencyIcons() swaps the icons and avatars that depend on the foreignLand flag, chapter
 * and equipment, then runs updateResourceLabels() and updateDragonSlots(). Clicks on the buttons
 * spend currency in the saved profile, dispatch MessageEvents to the entity world, and then
 * refresh the panel.
 */
package app.ui;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.analytics.Analytics;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ArtifactTable;
import app.data.AvatarTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.core.Components;
import ecs.Entity;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.HeroStateResolver;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.geom.Health;
import app.bounds.UiUtils;
import app.hit.Hittable;
import app.hit.PressScaleButton;
import app.shader.Shaders;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import game.effect.TrackingBuff;

/**
 * The outer Table has two cells in one row: the player info column and the dragon slot row.
 * hpLabel floats over them as a freely positioned child actor.
 */
public class BattleHud extends Table {
    /**
     * The owning screen object; it supplies the popup calls and, through getScreen(), the context,
     * dialog router and HUD.
     */
    app.endless.BattleHud screen;

    /**
     * Slot ids for the three dragon slots. They are compared with BattleHero.attackType and passed
     * as the slot number to DragonSlot, GameUtils.getAlienTarget, getSkillSlotValue,
     * getAlienByLine and showPopup.
     */
    private final static int RED_DRAGON = 1;
    private final static int THUNDER_DRAGON = 2;
    private final static int WATER_DRAGON = 3;


    Label levelLabel;
    Label goldLabel;
    Label diamondLabel;
    Label hpLabel;

    Image coinIcon;
    Image diamondIcon;

    AvatarFrame avatar;
    UpgradeButton upgradeButton;
    PressScaleButton battleButton;
    DragonSlot redDragonSlot;
    DragonSlot thunderDragonSlot;
    DragonSlot waterDragonSlot;
    ProgressBar hpBar;
    Table infoTable;
    PlayerStatsPanel statsPanel;

    /**
     * One listener is shared by the avatar and the player upgrade button, so it branches on which
     * actor it was attached to. Clicks on any other actor do nothing.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            Actor actor = event.getListenerActor();
            if (actor == avatar) {
                // The click sound plays only when the router already holds a homeDialog, but
                // showHome() is called either way.
                DialogRouter dialogRouter = screen.getScreen().getContext().getDialogRouter();
                if (dialogRouter.homeDialog != null) {
                    ServiceLocator.get().getInstance(SoundManager.class).playClick();
                }
                dialogRouter.showHome();
            } else if (actor == upgradeButton) {
                // UpgradeButton.touchDown swallows presses while disabled, but that guards only
                // its own press listener, so this separate listener must check the flag again.
                if (!upgradeButton.isDisabled()) {
                    SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
                    PlayerData2 userData = saveProfile.userData;
                    // With foreignLand set, the player levels swman up to PlayerStats.getCap()
                    // using GameUtils.tryUnlockSkill(1). The sound plays before the attempt, and
                    // the slots are repainted only if the attempt succeeds.
                    if (userData.foreignLand) {
                        if (userData.swman.getLevel() < stats.getCap()) {
                            ServiceLocator.get().getInstance(SoundManager.class).playClick();
                            if (GameUtils.tryUnlockSkill(1)) {
                                updateDragonSlots();
                            }
                        }
                    } else {
                        // Otherwise the player's level is read from getEnergy() and capped by
                        // getMaxStage(). tryLevelUp(1) runs without its result being checked, so
                        // the click sound and the repaint always follow.
                        int curCap = stats.getMaxStage();
                        if (userData.getEnergy() < curCap) {
                            GameUtils.tryLevelUp(1);
                            ServiceLocator.get().getInstance(SoundManager.class).playClick();
                            updateDragonSlots();
                            // A level-up closes any open slot popup so that it does not show stale
                            // numbers.
                            if (screen.getScreen().getHud().isPopupVisible()) {
                                screen.getScreen().getHud().hidePopup();
                            }

                            // The profile is fetched again after tryLevelUp so the energy check
                            // sees the new level; once it reaches 5 or more, ModeFlags flag 16 is
                            // added.
                            SaveProfile saveProfile1 = ServiceLocator.get().getInstance(SaveProfile.class);
                            if (saveProfile1.userData.getEnergy() >= 5) {
                                ModeFlags.addFlag(16);
                            }

                        }
                    }

                }
            }

        }
    };

    /**
     * Only stores the owning screen and builds the widgets. Data is filled in later by
     * refreshCurrencyIcons or updateDragonSlots.
     */
    public BattleHud(app.endless.BattleHud screen) {
        super();
        this.screen = screen;
        buildLayout();

    }


    /**
     * Builds every widget once. setBattleMode at the end needs infoTable, statsPanel, all three
     * slots and battleButton to exist, so it must stay the last step.
     */
    private void buildLayout() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();
        //左上角人物等级头像区域
        Table tablePlayerInfo = new Table();

        avatar = new AvatarFrame();
        tablePlayerInfo.add(avatar).size(80);

        avatar.addListener(clickListener);
        avatar.setShine(false);

        infoTable = new Table();
        // The label style depends on GameUtils.getLanguageIndex(): index 3 uses getLabelStyle(),
        // any other index uses the system style. "Lv.10" is placeholder text that
        // updateDragonSlots overwrites.
        levelLabel = new Label("Lv.10", GameUtils.getLanguageIndex() == 3 ? gameAssets.getLabelStyle() : gameAssets.getSysLabelStyle());
        infoTable.add(levelLabel).colspan(2).left().expandX().padLeft(5);
        levelLabel.setFontScale(0.7f);
        infoTable.row();

        coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit);
        infoTable.add(coinIcon).size(20).padLeft(5);
        goldLabel = new Label("10000", gameAssets.getSysLabelStyle());

        infoTable.add(goldLabel).expandX().left().padLeft(10).width(60);
        goldLabel.setFontScale(0.7f);
        infoTable.row();

        diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit);
        infoTable.add(diamondIcon).size(20).padLeft(5);
        diamondLabel = new Label("10000", gameAssets.getLabelStyle());
        infoTable.add(diamondLabel).expandX().left().padLeft(10).width(60);
        diamondLabel.setFontScale(0.7f);

        upgradeButton = new UpgradeButton();
        upgradeButton.addListener(clickListener);

        statsPanel = new PlayerStatsPanel();
        // statsPanel and infoTable share one Stack cell. setBattleMode shows exactly one of them,
        // so they overlap in the same space.
        Stack statsStack = new Stack();
        statsStack.add(statsPanel);
        statsStack.add(infoTable);
        tablePlayerInfo.add(statsStack).expandX().left().padLeft(4);
        tablePlayerInfo.row();

        // 血条
        hpBar = GameUtils.createProgressBar("hpbg", "hpbg_player");
        hpBar.setValue(80);
        tablePlayerInfo.add(hpBar).colspan(2).width(200).padTop(5);
        tablePlayerInfo.row();
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

        // Key handling for the mode button. DPAD_DOWN or S, and BACK, MENU or ESCAPE, all go to
        // the tutorial overlay's handleBack. Every other key goes to PressScaleButton.
        battleButton = new PressScaleButton(skin.getDrawable("ic_battle_stat")) {
            @Override
            public boolean handleInput(InputEvent event, int keycode) {
                // DPAD_DOWN and S are refused (returning false so the key is not consumed) while
                // the hero is dead or still has skill ids queued. Otherwise they fall through to
                // the back handling below.
                if (keycode == Keys.DPAD_DOWN || keycode == Keys.S) {
                    BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                    if (!battleHero.alive || battleHero.skillIds.size != 0) {
                        return false;
                    }
                } else if (keycode != Keys.BACK && keycode != Keys.MENU && keycode != Keys.ESCAPE) {
                    return super.handleInput(event, keycode);
                }
                // Reached for the back keys, and for DPAD_DOWN or S once the check above passes.
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                gameController.screen.getHud().getTutorialOverlay().handleBack(event);
                return true;
            }
        };


        tablePlayerInfo.add(battleButton);
        tablePlayerInfo.add(upgradeButton).height(65).expandX().fillX().padRight(10);
        tablePlayerInfo.row();

        //战斗|战斗详情按钮
        battleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The assignment flips the saved sbsEnabled flag in place and feeds the new value
                // straight to setBattleMode, so the choice persists in the profile.
                boolean enabled = (saveProfile.userData.sbsEnabled = !saveProfile.userData.sbsEnabled);
                setBattleMode(enabled);
            }
        });

        // An empty cell that expands vertically and spans both columns, pushing the rows above it
        // to the top of the column.
        tablePlayerInfo.add().colspan(2).expandY();

        //巨龙按钮区域
        Table tablePet = new Table();
        // Every slot gets 5 px of right padding and an equal share of the row width.
        tablePet.defaults().pad(0, 0, 0, 5).expandX().fillX();

        redDragonSlot = new DragonSlot(RED_DRAGON);
        tablePet.add(redDragonSlot);
        redDragonSlot.setAvatar(skin.getDrawable("avatar_dragon_red"));

        thunderDragonSlot = new DragonSlot(THUNDER_DRAGON);
        tablePet.add(thunderDragonSlot);
        thunderDragonSlot.setAvatar(skin.getDrawable("avatar_dragon_thunder"));

        waterDragonSlot = new DragonSlot(WATER_DRAGON);
        tablePet.add(waterDragonSlot);
        waterDragonSlot.setAvatar(skin.getDrawable("avatar_dragon_water"));


        add(tablePlayerInfo).expandX().fillX().padLeft(15);
        add(tablePet).expandX().fillX();

        // Added with addActor rather than as a cell, so the layout never moves it. Its fixed
        // position is measured from the HUD table's bottom-left corner.
        hpLabel = new Label("HP: 185521", new Label.LabelStyle(gameAssets.getSysSmallFont(), Color.WHITE));
        hpLabel.setAlignment(Align.left);
        hpLabel.setPosition(25, 70);
        addActor(hpLabel);


        // Applies the saved mode so the panel opens in the state the player last chose.
        setBattleMode(saveProfile.userData.sbsEnabled);
    }

    /**
     * Seconds since the last updateDragonSlots call from act().
     */
    float elapsedTime;

    /**
     * Throttles the full panel refresh. The counter is reset to zero instead of having 0.4
     * subtracted, so each interval restarts from the frame that fired; at a steady 60 fps a
     * refresh runs roughly every 25 frames.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;
        if (elapsedTime > 0.4f) {
            elapsedTime = 0;
            updateDragonSlots();
        }

    }

    /**
     * Screen bounds of the player level-up button, taken through UiUtils.getBounds.
     */
    public Rectangle getUpgradeBounds() {
        return UiUtils.getBounds(upgradeButton);
    }

    /**
     * Returns the bounds of the middle (thunder) slot's upgrade button, not the red one.
     */
    public Rectangle getDragonBounds() {
        return UiUtils.getBounds(thunderDragonSlot.upgradeButton);
    }

    /**
     * The same thunder-slot button as getDragonBounds, returned as an actor.
     */
    public Actor getDragonActor() {
        return thunderDragonSlot.upgradeButton;
    }

    public Actor getUpgradeActor() {
        return upgradeButton;
    }

    /**
     * Re-picks the icons and avatars that depend on mode and equipment, then refreshes the labels
     * and the slots. Call it after currency, level or location changes.
     */
    public void refreshCurrencyIcons() {

        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        AvatarTable resourceTable = saveProfile.resources;
        // foreignLand switches the gold icon to "scoin". updateResourceLabels makes the matching
        // switch to the longyu count.
        coinIcon.setDrawable(skin.getDrawable(saveProfile.userData.foreignLand ? "scoin" : "coin"));


        // All three slots show the summon button instead of the upgrade button only while the
        // current chapter's id equals 102.
        redDragonSlot.setSummonMode(battleHero.chapter.chapterId == 102);
        thunderDragonSlot.setSummonMode(battleHero.chapter.chapterId == 102);
        waterDragonSlot.setSummonMode(battleHero.chapter.chapterId == 102);

        // RED
        Entity redActor = GameGlobals.alienSprite;
        // An entity with id -1 counts as absent. A live dragon takes its avatar from the resource
        // table row keyed by heroData.rewardDrop, and its frame from the saved pet's starLevel.
        if (redActor != null && redActor.id != -1) {
            ActorState stateComponent = GameWorld.hitPool.get(redActor);
            redDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(stateComponent.heroData.rewardDrop).avatar));
            redDragonSlot.setAvatarFrame(saveProfile.pets.getPet(stateComponent.heroData.petId).starLevel);
        } else if (battleHero.attackType == RED_DRAGON) {
            redDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(saveProfile.getSwordman().getByLevel(saveProfile.userData.swman.getLevel()).rid).avatar));
            redDragonSlot.setAvatarFrame(5);
        } else {
            redDragonSlot.setState(DragonSlot.STATE_Destroyed, true);
        }

        // THUNDER
        Entity thunderActor = GameGlobals.missSprite;
        if (thunderActor != null && thunderActor.id != -1) {
            ActorState stateComponent = GameWorld.hitPool.get(thunderActor);
            thunderDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(stateComponent.heroData.rewardDrop).avatar));
            thunderDragonSlot.setAvatarFrame(saveProfile.pets.getPet(stateComponent.heroData.petId).starLevel);
        } else if (battleHero.attackType == THUNDER_DRAGON) {
            thunderDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(saveProfile.getSwordman().getByLevel(saveProfile.userData.swman.getLevel()).rid).avatar));
            thunderDragonSlot.setAvatarFrame(5);
        } else {
            thunderDragonSlot.setState(DragonSlot.STATE_Destroyed, true);
        }

        // BLUE
        Entity cloneActor = GameGlobals.cloneSprite;
        if (cloneActor != null && cloneActor.id != -1) {
            ActorState stateComponent = GameWorld.hitPool.get(cloneActor);
            waterDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(stateComponent.heroData.rewardDrop).avatar));
            waterDragonSlot.setAvatarFrame(saveProfile.pets.getPet(stateComponent.heroData.petId).starLevel);
        } else if (battleHero.attackType == WATER_DRAGON) {
            waterDragonSlot.setAvatar(skin.getDrawable(resourceTable.get(saveProfile.getSwordman().getByLevel(saveProfile.userData.swman.getLevel()).rid).avatar));
            waterDragonSlot.setAvatarFrame(5);
        } else {
            waterDragonSlot.setState(DragonSlot.STATE_Destroyed, true);
        }


        // Player avatar: a nonzero previousSlot selects the artifact in saveProfile.dresses and
        // uses its resId. Otherwise the hero level row is used.
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        PlayerData2 userData = saveProfile.userData;
        if (userData.foreignLand) {
            AvatarTable.AvatarInfo avatarInfo;
            if (hero.previousSlot != 0) {
                ArtifactTable.ArtifactInfo artifactInfo = saveProfile.dresses.get(hero.previousSlot);
                avatarInfo = resourceTable.get(artifactInfo.resId);
            } else {
                // In foreignLand the hero level row is keyed by swman level; the other branch keys
                // it by getEnergy().
                PetTable.PetLevel petLevel = saveProfile.heroes.getLevel(userData.swman.getLevel());
                avatarInfo = resourceTable.get(petLevel.resId);
            }
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            // The cost and diamond icons follow the same foreignLand switch as the labels: scoin15
            // with diamond_pink, or coin15 with diamond.
            upgradeButton.setCostIcon(skin.getDrawable("scoin15"));
            diamondIcon.setDrawable(skin.getDrawable("diamond_pink"));
        } else {
            AvatarTable.AvatarInfo avatarInfo;
            if (hero.previousSlot != 0) {
                ArtifactTable.ArtifactInfo artifactInfo = saveProfile.dresses.get(hero.previousSlot);
                avatarInfo = resourceTable.get(artifactInfo.resId);
            } else {
                PetTable.PetLevel petLevel = saveProfile.heroes.getLevel(userData.getEnergy());
                avatarInfo = resourceTable.get(petLevel.resId);
            }
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            upgradeButton.setCostIcon(skin.getDrawable("coin15"));
            diamondIcon.setDrawable(skin.getDrawable("diamond"));
        }

        // Labels come before the slot refresh, but neither depends on the other.
        updateResourceLabels();
        updateDragonSlots();

    }

    /**
     * Shows either the longyu count or the money count, in compact form, next to the coin icon,
     * and either pink diamonds or diamonds, unformatted, next to the diamond icon.
     */
    public void updateResourceLabels() {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 userData = saveProfile.userData;
        long gold = userData.foreignLand ? userData.getLongyuCount() : userData.getMoneyCount();
        goldLabel.setText(GameUtils.formatCompactNumber(gold));
        // Uses plain %d formatting, so diamonds show the full number while gold is shortened by
        // formatCompactNumber.
        diamondLabel.setText(String.format("%d", userData.foreignLand ? saveProfile.userData.getPinkDiamonds() : saveProfile.userData.getDiamonds()));
    }

    /**
     * Switches between two views. With enabled set, the player stats panel and each slot's stats
     * panel are shown. With it cleared, the currency table and each slot's avatar and level label
     * are shown.
     */
    public void setBattleMode(boolean enabled) {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();
        infoTable.setVisible(!enabled);
        statsPanel.setVisible(enabled);
        redDragonSlot.setInfoVisible(enabled);
        thunderDragonSlot.setInfoVisible(enabled);
        waterDragonSlot.setInfoVisible(enabled);
        // The button displays "ic_battle_stat" when enabled and "ic_battle_fight" otherwise.
        // Because getStyle() is edited in place, any other widget sharing that style object
        // changes too.
        battleButton.getStyle().up = skin.getDrawable(enabled ? "ic_battle_stat" : "ic_battle_fight");
    }


    /**
     * Repaints the three slots and the player row from live entities. Each slot takes one of three
     * paths: a live dragon entity (ACTIVE, with an upgrade cost), the hero fighting in that slot
     * (shown as STATE_Destroyed with the hero's HP), or no entity (INTACT revive offer or
     * Destroyed).
     */
    public void updateDragonSlots() {

        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        // Both balances are read up front. Each cost check then compares against money outside
        // foreignLand and against longyu inside it.
        long gold = saveProfile.userData.getMoneyCount();
        long longyu = saveProfile.userData.getLongyuCount();
        boolean foreignLand = saveProfile.userData.foreignLand;


        // 红龙
        Entity redActor = GameGlobals.alienSprite;
        // The ACTIVE path for the red slot. The thunder and water blocks below follow the same
        // steps with their own entity and slot.
        if (redActor != null && redActor.id != -1) {
            Health health = Components.healths.get(redActor);
            ActorState stateComponent = GameWorld.hitPool.get(GameGlobals.alienSprite);
            PetTable3.PetRecord heroData = stateComponent.heroData;
            PetTable3.PetInfo pet = saveProfile.pets.getPet(heroData.petId);
            // Looks up the stats entry for one more skill step. A null result means the pet is at
            // its cap, which shows "Max!" and disables the button.
            PetTable3.PetRecord nextLevel = stats.getSkillEntry(pet.id, pet.skillCounter.get() + 1);
            // Outside foreignLand the pet's lastUpdate cost is reduced by the artifact discount
            // and truncated; for example 1000 with a decrease of 0.2 gives 800. In foreignLand the
            // full lastUpdate is charged.
            long credit = !foreignLand ? (long) (stateComponent.heroData.lastUpdate * (1 - artifactStats.petLevelupMoneyDecrease)) : stateComponent.heroData.lastUpdate;
            // HP is sent to the bar as current over max scaled by 100.
            redDragonSlot.setHp(health.currentHp / health.maxHp * 100);
            redDragonSlot.setLevelText(stateComponent.facing);
            // The user object must be set before setState, because the ACTIVE branch and both
            // click listeners read the record from it.
            redDragonSlot.setUserObject(stateComponent.heroData);
            // This call is not forced, so it does nothing while the slot is already ACTIVE; the
            // cost icon is set again a few steps later anyway.
            redDragonSlot.setState(DragonSlot.STATE_ACTIVE, false);
            // The SP bar value comes from the hero's event progress for this entity's stateId. At
            // 100 or more, setSp turns on the avatar shine that enables the avatar click.
            redDragonSlot.setSp(battleHero.getEventProgress(stateComponent.stateId));
            redDragonSlot.upgradeButton.setText(GameUtils.formatCompactNumber(credit));
            // The button is upgradable when the next entry has a different rewardDrop.
            // setUpgradable must run before setDisabled, because setDisabled chooses red over
            // green by reading the upgradable flag.
            redDragonSlot.upgradeButton.setUpgradable(nextLevel != null && nextLevel.rewardDrop != heroData.rewardDrop);
            // The button is disabled when the balance is below the cost or no next entry exists.
            // For example, gold 500 against a cost of 800 gives the gray background.
            redDragonSlot.upgradeButton.setDisabled((!foreignLand ? gold : longyu) < credit || nextLevel == null);
            redDragonSlot.upgradeButton.setCostIcon(skin.getDrawable(foreignLand ? "scoin15" : "coin15"));

            // Refreshes the slot's stats panel now instead of waiting for its own one-second
            // timer.
            redDragonSlot.statsPanel.refreshStats();
            if (nextLevel == null) {
                redDragonSlot.upgradeButton.setText("Max!");
                redDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", 0));
            } else {
                // The cost line shows the damage gain as the pet's next damage rate minus
                // getRemainingEnergy(), in compact form.
                long dps = pet.getRemainingEnergy();
                long nextDps = pet.getNextDamageRate();
                redDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", GameUtils.formatCompactNumber(nextDps - dps)));
                // When the next entry carries a nonzero skillLevel, an affordable button that is
                // not upgradable is painted purple. This runs after setDisabled so the purple is
                // not overwritten.
                if (nextLevel.skillLevel != 0) {
                    if (!redDragonSlot.upgradeButton.isDisabled() && !redDragonSlot.upgradeButton.isUpgradable()) {
                        redDragonSlot.upgradeButton.showPurpleBackground();
                    }
                }

            }
        } else {
            // There is no red dragon entity. If the hero fights in this slot, its "tg_swordman"
            // entity supplies HP, level and SP, while the state stays Destroyed so the upgrade
            // button remains disabled.
            if (battleHero.attackType == RED_DRAGON) {
                // 剑帝做红龙的情况
                Entity actor = GameWorld.mainAtlas.findEntity("tg_swordman");
                if (actor != null && actor.id != -1) {
                    ActorState stateComponent = GameWorld.hitPool.get(actor);
                    Health health = Components.healths.get(actor);
                    redDragonSlot.setHp(health.currentHp / health.maxHp * 100);
                    redDragonSlot.setLevelText(stateComponent.facing);
                    redDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                    // SP here is the bonusPercent of the TrackingBuff found with typeId10. Without
                    // that buff the SP bar keeps its last value.
                    TrackingBuff buff = (TrackingBuff) GameUtils.getSkillAt(actor, TrackingBuff.typeId10);
                    if (buff != null) {
                        redDragonSlot.setSp(buff.bonusPercent);
                    }
                } else {
                    // If the hero entity cannot be found, only the HP bar is zeroed.
                    redDragonSlot.setHp(0);
                }

            } else {
                // A nonzero skillA in a chapter that has waves offers a revive. The button is
                // re-enabled and painted yellow before the INTACT state shows the 10-diamond
                // price.
                if (battleHero.skillA != 0 && battleHero.chapter.hasWaves()) {
                    redDragonSlot.upgradeButton.setDisabled(false);
                    redDragonSlot.upgradeButton.showYellowBackground();
                    redDragonSlot.setState(DragonSlot.STATE_INTACT, false);
                } else {
                    redDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                }
            }
            // Clearing the record makes the avatar click a no-op and steers a click on this slot's
            // upgrade button away from the level-up path.
            redDragonSlot.setUserObject(null);
        }

        // 雷电
        Entity thunderActor = GameGlobals.missSprite;
        // Thunder slot, built on missSprite; the steps and rules are the same as for the red slot
        // above.
        if (thunderActor != null && thunderActor.id != -1) {
            PetTable3.PetRecord nextLevel = null;
            Health health = Components.healths.get(thunderActor);
            ActorState stateComponent = GameWorld.hitPool.get(GameGlobals.missSprite);

            PetTable3.PetRecord heroData = stateComponent.heroData;
            PetTable3.PetInfo pet = saveProfile.pets.getPet(heroData.petId);
            nextLevel = stats.getSkillEntry(pet.id, pet.skillCounter.get() + 1);
            // Same cost rule: the discounted lastUpdate outside foreignLand, the full value inside
            // it.
            long credit = !foreignLand ? (long) (stateComponent.heroData.lastUpdate * (1 - artifactStats.petLevelupMoneyDecrease)) : stateComponent.heroData.lastUpdate;
            thunderDragonSlot.setHp(health.currentHp / health.maxHp * 100);
            thunderDragonSlot.setLevelText(stateComponent.facing);
            thunderDragonSlot.setUserObject(stateComponent.heroData);
            thunderDragonSlot.setState(DragonSlot.STATE_ACTIVE, false);
            thunderDragonSlot.setSp(battleHero.getEventProgress(stateComponent.stateId));
            thunderDragonSlot.upgradeButton.setText(GameUtils.formatCompactNumber(credit));
            thunderDragonSlot.upgradeButton.setUpgradable(nextLevel != null && nextLevel.rewardDrop != heroData.rewardDrop);
            thunderDragonSlot.upgradeButton.setDisabled((!foreignLand ? gold : longyu) < credit || nextLevel == null);
            // The ternary is written in the opposite order from the red slot, but the result is
            // the same: coin15 outside foreignLand, scoin15 inside it.
            thunderDragonSlot.upgradeButton.setCostIcon(skin.getDrawable(!foreignLand ? "coin15" : "scoin15"));

            thunderDragonSlot.statsPanel.refreshStats();
            if (nextLevel == null) {
                thunderDragonSlot.upgradeButton.setText("Max!");
                thunderDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", 0));
            } else {
                long dps = pet.getRemainingEnergy();
                long nextDps = pet.getNextDamageRate();
                thunderDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", GameUtils.formatCompactNumber(nextDps - dps)));


                if (nextLevel.skillLevel != 0) {
                    if (!thunderDragonSlot.upgradeButton.isDisabled() && !thunderDragonSlot.upgradeButton.isUpgradable()) {
                        thunderDragonSlot.upgradeButton.showPurpleBackground();
                    }
                }
            }
        } else {
            // The hero stands in for the thunder slot, or, when it does not, skillB decides
            // whether a revive is offered.
            if (battleHero.attackType == THUNDER_DRAGON) {
                Entity actor = GameWorld.mainAtlas.findEntity("tg_swordman");
                if (actor != null && actor.id != -1) {
                    ActorState stateComponent = GameWorld.hitPool.get(actor);
                    Health health = Components.healths.get(actor);
                    thunderDragonSlot.setHp(health.currentHp / health.maxHp * 100);
                    thunderDragonSlot.setLevelText(stateComponent.facing);
                    thunderDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                    TrackingBuff buff = (TrackingBuff) GameUtils.getSkillAt(actor, TrackingBuff.typeId10);
                    if (buff != null) {
                        thunderDragonSlot.setSp(buff.bonusPercent);
                    }
                } else {
                    thunderDragonSlot.setHp(0);
                }

            } else {
                if (battleHero.skillB != 0 && battleHero.chapter.hasWaves()) {
                    thunderDragonSlot.upgradeButton.setDisabled(false);
                    thunderDragonSlot.upgradeButton.showYellowBackground();
                    thunderDragonSlot.setState(DragonSlot.STATE_INTACT, false);
                } else {
                    thunderDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                }
            }
            // Leaves no record on the slot so that its clicks fall to the revive or no-op paths.
            thunderDragonSlot.setUserObject(null);
        }

        // 分身
        Entity cloneActor = GameGlobals.cloneSprite;
        // Water slot, built on cloneSprite. Its steps match the red and thunder slots.
        if (cloneActor != null && cloneActor.id != -1) {
            Health health = Components.healths.get(cloneActor);
            ActorState stateComponent = GameWorld.hitPool.get(GameGlobals.cloneSprite);


            PetTable3.PetRecord heroData = stateComponent.heroData;
            PetTable3.PetInfo pet = saveProfile.pets.getPet(heroData.petId);

            PetTable3.PetRecord nextLevel = stats.getSkillEntry(pet.id, pet.skillCounter.get() + 1);
            // The cost starts from the full lastUpdate and is discounted only outside foreignLand,
            // giving the same result as the one-line form used in the other slots.
            long credit = stateComponent.heroData.lastUpdate;
            if (!foreignLand) {
                credit = (long) (credit * (1 - artifactStats.petLevelupMoneyDecrease));
            }

            waterDragonSlot.setHp(health.currentHp / health.maxHp * 100);
            waterDragonSlot.setLevelText(stateComponent.facing);
            waterDragonSlot.setUserObject(stateComponent.heroData);
            waterDragonSlot.setState(DragonSlot.STATE_ACTIVE, false);
            waterDragonSlot.setSp(battleHero.getEventProgress(stateComponent.stateId));

            waterDragonSlot.upgradeButton.setText(GameUtils.formatCompactNumber(credit));
            // Upgradable and disabled follow the same order rule as the red slot, so the
            // background ends up red, green or gray correctly.
            waterDragonSlot.upgradeButton.setUpgradable(nextLevel != null && nextLevel.rewardDrop != heroData.rewardDrop);
            waterDragonSlot.upgradeButton.setDisabled((!foreignLand ? gold : longyu) < credit || nextLevel == null);
            waterDragonSlot.upgradeButton.setCostIcon(skin.getDrawable(!foreignLand ? "coin15" : "scoin15"));

            waterDragonSlot.statsPanel.refreshStats();
            if (nextLevel == null) {
                waterDragonSlot.upgradeButton.setText("Max!");
                waterDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", 0));
            } else {
                long dps = pet.getRemainingEnergy();
                long nextDps = pet.getNextDamageRate();
                waterDragonSlot.upgradeButton.setCostText(GameUtils.formatText("tip_dps_added", GameUtils.formatCompactNumber(nextDps - dps)));
                if (nextLevel.skillLevel != 0) {
                    if (!waterDragonSlot.upgradeButton.isDisabled() && !waterDragonSlot.upgradeButton.isUpgradable()) {
                        waterDragonSlot.upgradeButton.showPurpleBackground();
                    }
                }

            }
        } else {
            // The hero stands in for the water slot; otherwise skillC decides between a revive
            // offer and Destroyed.
            if (battleHero.attackType == WATER_DRAGON) {
                // 剑帝做水龙的情况
                Entity actor = GameWorld.mainAtlas.findEntity("tg_swordman");
                if (actor != null && actor.id != -1) {
                    ActorState stateComponent = GameWorld.hitPool.get(actor);
                    Health health = Components.healths.get(actor);
                    waterDragonSlot.setHp(health.currentHp / health.maxHp * 100);
                    waterDragonSlot.setLevelText(stateComponent.facing);
                    waterDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                    TrackingBuff buff = (TrackingBuff) GameUtils.getSkillAt(actor, TrackingBuff.typeId10);
                    if (buff != null) {
                        waterDragonSlot.setSp(buff.bonusPercent);
                    }
                } else {
                    waterDragonSlot.setHp(0);
                }
            } else {
                // A revive is offered only when skillC is nonzero and the chapter has waves.
                if (battleHero.skillC != 0 && battleHero.chapter.hasWaves()) {
                    waterDragonSlot.upgradeButton.setDisabled(false);
                    waterDragonSlot.upgradeButton.showYellowBackground();
                    waterDragonSlot.setState(DragonSlot.STATE_INTACT, false);
                } else {
                    waterDragonSlot.setState(DragonSlot.STATE_Destroyed, false);
                }
            }
            waterDragonSlot.setUserObject(null);
        }


        // Player row, built from roadSprite. Its health drives the HP bar and label, and its
        // CooldownComponent data drives the level and the upgrade cost.
        Entity roadActor = GameGlobals.roadSprite;
        if (roadActor != null && roadActor.id != -1) {
            Health health = Components.healths.get(roadActor);
            long hp = (long) health.currentHp;
            // Multiplying before dividing keeps the percentage intact even with whole numbers; for
            // example 50 of 200 HP gives 25.
            hpBar.setValue(health.currentHp * 100 / health.maxHp);
            // The label shows current HP truncated to a whole number.
            hpLabel.setText(GameUtils.getText("text_hp") + ": " + hp);

            statsPanel.refreshStats();

            // The player's level data sits in the coinPool component of the same entity.
            CooldownComponent coolDownComponent = GameWorld.coinPool.get(GameGlobals.roadSprite);
            levelLabel.setText(GameUtils.formatText("tip_lv", coolDownComponent.data.level));
            // In foreignLand the level table comes from PlayerStats.currentItem() and
            // getItem(level + 1); the cost is the current item's levelupCost, paid in longyu, with
            // no discount.
            if (saveProfile.userData.foreignLand) {
                UpgradeTable.UpgradeLevel currentItem = stats.currentItem();
                int level = currentItem.level;
                // A null next item means the player is at the top level, which is handled in the
                // else branch below.
                UpgradeTable.UpgradeLevel info2 = stats.getItem(level + 1);
                long credit = currentItem.levelupCost;
                if (info2 != null) {
                    // A change of rid between levels marks the step as upgradable and paints the
                    // button red.
                    if (info2.rid != currentItem.rid) {
                        upgradeButton.setUpgradable(true);
                    } else {
                        upgradeButton.setUpgradable(false);
                    }
                    BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
                    // Both damages are scaled by the same attack bonus and truncated; for example
                    // 100 and 120 with a bonus of 0.5 give 150 and 180, so the button shows 30.
                    long dmg1 = (long) (currentItem.damage * (1 + battleStats.attackBonus));
                    long dmg2 = (long) (info2.damage * (1 + battleStats.attackBonus));
                    upgradeButton.setText(GameUtils.formatCompactNumber(credit));
                    // Disabled is set after upgradable so the background reflects both flags.
                    upgradeButton.setDisabled(longyu < credit);
                    upgradeButton.setCostText(GameUtils.formatText("tip_dmg_added", GameUtils.formatCompactNumber(dmg2 - dmg1)));
                    // A nonzero sid on the next item paints an affordable, non-upgradable button
                    // purple.
                    if (info2.sid != 0) {
                        if (!upgradeButton.disabled && !upgradeButton.upgradable) {
                            upgradeButton.showPurpleBackground();
                        }
                    }
                } else {
                    upgradeButton.setUpgradable(false);
                    upgradeButton.setDisabled(true);
                    upgradeButton.setText(GameUtils.getText("text_max"));
                    upgradeButton.setCostText(GameUtils.formatText("tip_dmg_added", 0));

                }
            } else {
                // Outside foreignLand the next row comes from getWave(level + 1), and the cost is
                // levelupMoney reduced by heroLevelupMoneyDecrease; for example 1000 with 0.1
                // gives 900.
                PetTable.PetLevel nextLevel = stats.getWave(coolDownComponent.data.level + 1);
                if (nextLevel != null) {
                    long credit = (long) (coolDownComponent.data.levelupMoney * (1 - artifactStats.heroLevelupMoneyDecrease));
                    if (nextLevel.resId != coolDownComponent.data.resId) {
                        upgradeButton.setUpgradable(true);
                    } else {
                        upgradeButton.setUpgradable(false);
                    }
                    HeroStateResolver resolver = ServiceLocator.get().getInstance(HeroStateResolver.class);
                    // Both the resolver's damage bonus and the artifact damage bonus are added to
                    // 1 before scaling the current and next damage.
                    long dmg1 = (long) (coolDownComponent.data.damage * (1 + resolver.dmgAdded + artifactStats.heroDmgAdded));
                    long dmg2 = (long) (nextLevel.damage * (1 + resolver.dmgAdded + artifactStats.heroDmgAdded));
                    upgradeButton.setText(GameUtils.formatCompactNumber(credit));
                    // Gold, meaning the money count, is compared with the discounted cost.
                    upgradeButton.setDisabled(gold < credit);
                    upgradeButton.setCostText(GameUtils.formatText("tip_dmg_added", GameUtils.formatCompactNumber(dmg2 - dmg1)));
                    if (nextLevel.skill != 0) {
                        if (!upgradeButton.disabled && !upgradeButton.upgradable) {
                            upgradeButton.showPurpleBackground();
                        }
                    }
                } else {
                    // At the top level only disabled is set, which already gives the gray
                    // background whatever the upgradable flag holds.
                    upgradeButton.setDisabled(true);
                    upgradeButton.setText(GameUtils.getText("text_max"));
                    upgradeButton.setCostText(GameUtils.formatText("tip_dmg_added", 0));

                }
            }
        } else {
            // Without a player entity the bar and label drop to 0, and the upgrade button keeps
            // its last state.
            hpBar.setValue(0);
            hpLabel.setText(GameUtils.getText("text_hp") + ": " + 0);
        }
    }

    /**
     * A two-row button: an icon plus value on top and a cost line below. Its background is chosen
     * from five drawables by the disabled and upgradable flags, or set directly by the show*
     * methods.
     */
    private class UpgradeButton extends Table implements Hittable {
        Label valueLabel;
        Label costLabel;
        Image costIcon;

        /**
         * Each background is a new Drawable from newDrawable, wrapped by UiUtils.
         */
        Drawable greenBackground;
        Drawable grayBackground;
        Drawable redBackground;
        Drawable purpleBackground;
        Drawable yellowBackground;

        /**
         * Both flags are read by click handlers and by the background selection in setDisabled.
         */
        boolean disabled;
        boolean upgradable;

        public UpgradeButton() {
            super();
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();

            greenBackground = UiUtils.wrapDrawable(skin.newDrawable("levelup_green"));
            grayBackground = UiUtils.wrapDrawable(skin.newDrawable("levelup_gray"));
            redBackground = UiUtils.wrapDrawable(skin.newDrawable("levelup_red"));
            purpleBackground = UiUtils.wrapDrawable(skin.newDrawable("levelup_purple"));
            yellowBackground = UiUtils.wrapDrawable(skin.newDrawable("levelup_yellow"));
            // Starts green: enabled and not upgradable.
            setBackground(greenBackground);

            // The icon and value sit in a HorizontalGroup with 2 px spacing, centered in the first
            // row.
            HorizontalGroup horizontalGroup = new HorizontalGroup();
            horizontalGroup.space(2);
            costIcon = new Image(skin.getDrawable("coin15"), Scaling.fit);
            horizontalGroup.addActor(costIcon);
            valueLabel = new Label("1000", new Label.LabelStyle(gameAssets.getSysSmallFont(), Color.WHITE));
            horizontalGroup.addActor(valueLabel);

            add(horizontalGroup).center();
            row();


            // A fixed 70 px width keeps the cost line the same width whatever the text.
            costLabel = new Label("", new Label.LabelStyle(gameAssets.getSysSmallFont(), Color.WHITE));
            add(costLabel).width(70);
            costLabel.setAlignment(Align.center);
            costLabel.setFontScale(0.9f);

            // Press feedback: the button shrinks to 90% around its center while held and returns
            // to full size on release.
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A disabled button claims the touch without scaling and without calling
                    // super, so this listener never reports a click. Other listeners on the button
                    // still fire, which is why they check isDisabled.
                    if (disabled) {
                        return true;
                    }

                    // Scaling a Table only shows when transform is enabled, and the origin is set
                    // to the center so it shrinks toward the middle.
                    setTransform(true);
                    setOrigin(getWidth() / 2f, getHeight() / 2f);
                    setScale(0.9f);

                    // Calls super so ClickListener tracks the press and can fire clicked() on
                    // release.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Restores scale and switches transform back off, even after a disabled press.
                    setScale(1f);
                    setTransform(false);
                    super.touchUp(event, x, y, pointer, button);
                }
            });

            // Registers the button with UiUtils; getHitArea and handleInput below are its Hittable
            // methods.
            UiUtils.registerHittable(this);


        }

        /**
         * BACK, S, MENU and ESCAPE go to the tutorial overlay's handleBack and are consumed; every
         * other key returns false.
         */
        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            if (keycode == Keys.BACK || keycode == Keys.S || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                gameController.screen.getHud().getTutorialOverlay().handleBack(event);
                return true;
            }
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public boolean isUpgradable() {
            return upgradable;
        }

        public void showPurpleBackground() {
            setBackground(purpleBackground);
        }

        public void showYellowBackground() {
            setBackground(yellowBackground);
        }

        public void setCostIcon(Drawable drawable) {
            costIcon.setDrawable(drawable);
        }

        /**
         * Setting true paints red at once. Setting false leaves the background alone until the
         * next setDisabled or show* call.
         */
        public void setUpgradable(boolean upgradable) {
            this.upgradable = upgradable;
            if (upgradable) {
                setBackground(redBackground);
            }
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setCostText(String text) {
            costLabel.setText(text);
        }

        /**
         * The background priority is gray when disabled, then red when upgradable, then green.
         */
        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            setBackground(disabled ? grayBackground : upgradable ? redBackground : greenBackground);
        }

        public void setText(String text) {
            valueLabel.setText(text);
        }
    }


    /**
     * Shows the player's level, current HP and total damage, refreshed once a second by its own
     * act() and also on each updateDragonSlots call.
     */
    private static class PlayerStatsPanel extends Table {
        /**
         * Seconds since the last refreshStats from act().
         */
        float elapsedTime;
        Label levelLabel;
        Label hpLabel;
        Label attackLabel;

        public PlayerStatsPanel() {
            super();

            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();

            defaults().space(3);
            padLeft(6);

            levelLabel = new Label(GameUtils.formatText("tip_lv_en", 180), gameAssets.getSysLabelStyle());
            add(levelLabel).expandX().left().colspan(2);
            levelLabel.setFontScale(0.7f);
            row();

            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(20);
            hpLabel = new Label("199M", gameAssets.getSysLabelStyle());
            add(hpLabel).expandX().left().padLeft(4);
            hpLabel.setFontScale(0.65f);
            row();


            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(20);
            attackLabel = new Label("100M", gameAssets.getSysLabelStyle());
            add(attackLabel).expandX().left().padLeft(4);
            attackLabel.setFontScale(0.65f);

        }


        /**
         * Reads roadSprite's health, BattleHero.getTotalDamage() and the coinPool level data.
         */
        private void refreshStats() {

            Entity roadActor = GameGlobals.roadSprite;
            if (roadActor != null && roadActor.id != -1) {
                BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                CooldownComponent coolDownComponent = GameWorld.coinPool.get(GameGlobals.roadSprite);


                Health health = Components.healths.get(GameGlobals.roadSprite);
                hpLabel.setText(GameUtils.formatCompactNumber((long) health.currentHp));
                attackLabel.setText(GameUtils.formatCompactNumber(battleHero.getTotalDamage()));
                levelLabel.setText(GameUtils.formatText("tip_lv_en", coolDownComponent.data.level));
            } else {
                hpLabel.setText("0");
                attackLabel.setText("0");
            }
        }

        /**
         * The one-second timer resets to zero on firing, so any extra time beyond the second is
         * dropped.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            elapsedTime += delta;
            if (elapsedTime > 1) {
                elapsedTime = 0;
                refreshStats();
            }
        }
    }


    /**
     * Shows one slot's icon, level, HP and average damage. It finds its entity itself instead of
     * being fed by updateDragonSlots.
     */
    private static class DragonStatsPanel extends Table {
        float elapsedTime;
        Image icon;
        Label levelLabel;
        Label hpLabel;
        Label attackLabel;

        /**
         * The slot id this panel follows, compared with BattleHero.attackType.
         */
        int dragonId;
        /**
         * The last stateId the icon was loaded for; the icon is swapped only when the stateId
         * changes.
         */
        int level;

        public DragonStatsPanel(int id) {
            super();
            dragonId = id;
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();

            defaults().space(3);


            // The icon starts as the red dragon avatar for every slot, until refreshStats sees a
            // different stateId.
            icon = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit);
            add(icon).size(20);
            levelLabel = new Label(GameUtils.formatText("tip_lv_en", 180), gameAssets.getSysLabelStyle());
            add(levelLabel).expandX().left().padLeft(4);
            levelLabel.setFontScale(0.65f);
            row();

            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(20);
            hpLabel = new Label("199M", gameAssets.getSysLabelStyle());
            add(hpLabel).expandX().left().padLeft(4);
            hpLabel.setFontScale(0.65f);
            row();


            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(20);
            attackLabel = new Label("100M", gameAssets.getSysLabelStyle());
            add(attackLabel).expandX().left().padLeft(4);
            attackLabel.setFontScale(0.65f);

        }


        /**
         * Picks the "tg_swordman" hero entity when the hero fights in this slot, otherwise the
         * dragon found by GameUtils.getAlienByLine, then fills the labels from its components.
         */
        private void refreshStats() {

            Entity alienActor = null;
            BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
            if (battleHero.attackType == dragonId) {
                alienActor = GameWorld.mainAtlas.findEntity("tg_swordman");
            } else {
                alienActor = GameUtils.getAlienByLine(dragonId);
            }


            // An entity whose id is -1 is treated like a missing one and shows zeros.
            if (alienActor != null && alienActor.id != -1) {
                ActorState stateComponent = GameWorld.hitPool.get(alienActor);
                Health health = Components.healths.get(alienActor);

                hpLabel.setText(GameUtils.formatCompactNumber((long) health.currentHp));
                // Attack is the state component's average damage, truncated.
                attackLabel.setText(GameUtils.formatCompactNumber((long) stateComponent.getDamageAverage()));

                // The level comes from swordData when present, otherwise from heroData. When both
                // are null the label keeps its old text.
                if (stateComponent.swordData != null) {
                    levelLabel.setText(GameUtils.formatText("tip_lv_en", stateComponent.swordData.level));
                } else if (stateComponent.heroData != null) {
                    levelLabel.setText(GameUtils.formatText("tip_lv_en", stateComponent.heroData.level));
                }

                // Reloading the drawable only on a stateId change avoids table lookups every
                // second.
                if (level != stateComponent.stateId) {
                    level = stateComponent.stateId;
                    Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
                    SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                    AvatarTable.AvatarInfo info = null;
                    // The icon source checks heroData first, the reverse of the level label's
                    // order: heroData.rewardDrop, else swordData.rid.
                    if (stateComponent.heroData != null) {
                        info = saveProfile.resources.get(stateComponent.heroData.rewardDrop);
                    } else if (stateComponent.swordData != null) {
                        info = saveProfile.resources.get(stateComponent.swordData.rid);
                    } else {
                        // With neither record the icon stays as it was, but level already holds
                        // the new stateId.
                        return;
                    }
                    icon.setDrawable(skin.getDrawable(info.avatar));
                }


            } else {
                hpLabel.setText("0");
                attackLabel.setText("0");
                levelLabel.setText(GameUtils.formatText("tip_lv_en", 0));
            }
        }

        /**
         * The same one-second refresh timer as the player stats panel.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            elapsedTime += delta;
            if (elapsedTime > 1) {
                elapsedTime = 0;
                refreshStats();
            }
        }
    }


    /**
     * One dragon column: avatar and stats panel stacked, HP and SP bars, and an upgrade button
     * overlaid by a summon button. The current PetRecord is kept as the Table user object and
     * drives both the avatar click and the upgrade click.
     */
    private class DragonSlot extends Table {
        /**
         * Three display states. ACTIVE means a live dragon with upgrade costs, INTACT means a
         * revive offer, and Destroyed means nothing to buy.
         */
        public static final int STATE_ACTIVE = 0;
        public static final int STATE_INTACT = 1;
        public static final int STATE_Destroyed = 2;
        /**
         * Starts at 0, the same value as STATE_ACTIVE, so an unforced ACTIVE request on a new slot
         * returns without applying anything.
         */
        int state;
        /**
         * Attached to the avatar, the level label and both bars. It acts only when a record is set
         * and the shine is on, which setSp turns on at 100 SP or more.
         */
        ClickListener avatarClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PetTable3.PetRecord record = (PetTable3.PetRecord) getUserObject();
                if (record != null && avatar.isShineVisible()) {
                    // Dispatches MessageEvent 16 with the pet id carried in the time field, then
                    // logs analytics event 7 with the same id.
                    MessageEvent messageEvent = MessageEvent.create(16);
                    messageEvent.time = record.petId;
                    ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(messageEvent);
                    ServiceLocator.get().getInstance(Analytics.class).logEvent(7, record.petId, 0, 0);
                }
            }
        };
        AvatarFrame avatar;
        Label levelLabel;
        /**
         * HP and SP bars made by GameUtils.createProgressBar, both 90 px wide.
         */
        ProgressBar hpBar, spBar;

        UpgradeButton upgradeButton;

        /**
         * Sits in the same stack cell as upgradeButton; setSummonMode shows exactly one of the
         * two.
         */
        SummonButton summonButton;
        /**
         * Holds the slot id passed to the constructor; the stats panel receives it as its
         * dragonId.
         */
        int level;
        DragonStatsPanel statsPanel;

        public DragonSlot(int slot) {
            super();
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();
            avatar = new AvatarFrame();
            avatar.addListener(avatarClickListener);

            Drawable avatarBg = gameAssets.getSkin().getDrawable("avatar_bg");

            avatar.setBackgroundImage(avatarBg);

            level = slot;
            statsPanel = new DragonStatsPanel(level);
            // The stats panel goes under the avatar in one stack, and setInfoVisible shows only
            // one of them.
            Stack stack1 = new Stack();
            stack1.add(statsPanel);
            stack1.add(avatar);
            add(stack1).size(87, 63);
            row();

            // Same language rule as the player level label. The text is a placeholder.
            levelLabel = new Label("Lv.15", GameUtils.getLanguageIndex() == 3 ? gameAssets.getLabelStyle() : gameAssets.getSysLabelStyle());
            levelLabel.setFontScale(0.7f);
            // The label is a free child placed by layout(), and touchable is disabled so it never
            // catches touches itself.
            levelLabel.setTouchable(Touchable.disabled);
            levelLabel.addListener(avatarClickListener);
            addActor(levelLabel);
            add(hpBar = GameUtils.createProgressBar("spbar_bg", "hpbar_fg")).width(90).padTop(10);
            hpBar.addListener(avatarClickListener);
            row();
            add(spBar = GameUtils.createProgressBar("spbar_bg", "spbar_fg")).width(90).padTop(5);
            spBar.addListener(avatarClickListener);
            row();
            // The upgrade button and the summon button share one 90 by 65 cell.
            stack(upgradeButton = new UpgradeButton() {
                @Override
                public boolean handleInput(InputEvent event, int keycode) {
                    // While the hero is alive, BACK, DPAD_DOWN, MENU and ESCAPE go to the context
                    // HUD's tutorial overlay. Otherwise the keys go to UpgradeButton's own
                    // handling, which still covers BACK, S, MENU and ESCAPE.
                    if (keycode == Keys.BACK || keycode == Keys.DPAD_DOWN || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
                        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                        if (battleHero.alive) {
                            screen.getScreen().getContext().getHud().getTutorialOverlay().handleBack(event);
                            return true;
                        }
                    }
                    return super.handleInput(event, keycode);
                }
            }, summonButton = new SummonButton()
            ).width(90).padTop(5).height(65);

            // Summon toggles the screen popup for this slot, placing it at the upgrade button's x
            // and 150 px below its y, then posts bus event 1033 with the button.
            summonButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (screen.isPopupVisible()) {
                        screen.hidePopup();
                    } else {
                        Rectangle rectangle = UiUtils.getBounds(upgradeButton);
                        screen.showPopup(slot, rectangle.x, rectangle.y - 150);
                    }
                    ServiceLocator.get().getInstance(EventBus.class).post(1033, summonButton);
                }
            });

            // A click either levels up the slot's pet or buys a revive, depending on the checks
            // below.
            upgradeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Disabled buttons are ignored here, because touchDown only blocks the press
                    // listener.
                    if (!upgradeButton.isDisabled()) {
                        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                        // The level-up path runs when the slot has a live target, when its skill
                        // slot value is 0, or while GameGlobals.isLoading is set. Every other
                        // case, a known pet with no live target, is treated as a revive.
                        if (GameUtils.getAlienTarget(slot) != null || battleHero.getSkillSlotValue(slot) == 0 || GameGlobals.isLoading) {
                            // Without a record set by the ACTIVE path the click does nothing.
                            PetTable3.PetRecord stat = (PetTable3.PetRecord) getUserObject();
                            if (stat == null) {
                                return;
                            }
                            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                            PetTable3.PetInfo pet = saveProfile.pets.getPet(stat.petId);
                            ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);

                            PlayerData2 userData = saveProfile.userData;
                            // Payment must succeed before anything changes. foreignLand spends the
                            // full lastUpdate with spendCoinOn code 2; otherwise the
                            // artifact-discounted amount is spent with spendMoneyOn code 1.
                            if (!(userData.foreignLand ? userData.spendCoinOn(stat.lastUpdate, 2) : userData.spendMoneyOn((long) (stat.lastUpdate * (1 - artifactStats.petLevelupMoneyDecrease)), 1))) {
                                return;
                            }

                            // Any open popup is closed before the pet changes so it shows no old
                            // values.
                            if (screen.getScreen().getHud().isPopupVisible()) {
                                screen.getScreen().getHud().hidePopup();
                            }

                            // The save records and the event dispatch only run when levelUp()
                            // reports true. Payment has already been taken either way.
                            boolean petUp = pet.levelUp();
                            if (petUp) {
                                // foreignLand sets the dragon level through flm; otherwise
                                // addDragonLevel records it.
                                if (saveProfile.userData.foreignLand) {
                                    saveProfile.userData.flm.setDragonLevel(pet.id, 1);
                                } else {
                                    saveProfile.userData.addDragonLevel(pet.id);
                                }


                                // MessageEvent 15 carries the pet object so the entity world can
                                // apply the new level.
                                MessageEvent event1 = MessageEvent.create(15);
                                event1.source = pet;
                                ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(event1);

                                // ModeFlags flag 4 is added once the pet's current record reaches
                                // level 5 or more.
                                PetTable3.PetRecord nextStats = pet.getCurrentRecord();
                                if (nextStats.level >= 5) {
                                    ModeFlags.addFlag(4);
                                }
                            }
                            // Repaints icons, labels and all slots so the new balance and cost
                            // show at once.
                            refreshCurrencyIcons();
                            ServiceLocator.get().getInstance(SoundManager.class).playClick();
                        } else {
                            // Revive path: the pet id comes from the hero's skill slot value,
                            // since the slot has no record.
                            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                            int petId = battleHero.getSkillSlotValue(slot);
                            PetTable3.PetInfo petInfo = saveProfile.pets.getPet(petId);

                            PlayerData2 userData = saveProfile.userData;
                            // A revive costs 10 pink diamonds (code 9) in foreignLand or 10
                            // diamonds (code 1) otherwise, matching the "10" shown by
                            // STATE_INTACT.
                            boolean spended = userData.foreignLand ? userData.spendPinkDiamondOn(10, 9) : userData.spendDiamondOn(10, 1);
                            if (spended) {
                                // MessageEvent 25 carries the slot in the time field and the pet
                                // id in extra1.
                                MessageEvent eventMsg = MessageEvent.create(25);
                                eventMsg.time = slot;
                                eventMsg.extra1 = petId;
                                ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(eventMsg);
                                // The success text names the pet through its localized name key,
                                // and bus event 1016 is posted with no payload.
                                screen.getScreen().getContext().getHud().showTextColored(GameUtils.formatText("tip_revive_success", GameUtils.getText(petInfo.name)), Color.WHITE);
                                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_revive_pet.mp3");
                            } else {
                                // A failed payment only shows the not-enough-diamond text.
                                screen.getScreen().getContext().getHud().showText(GameUtils.getText("tip_noenough_diamond"));
                            }
                        }
                    }
                }
            });


        }

        public void setAvatar(Drawable drawable) {
            avatar.setDrawable(drawable);
        }

        public void setHp(float current) {
            hpBar.setValue(current);
        }

        public void setLevelText(int number) {
            levelLabel.setText(GameUtils.formatText("tip_lv", number));
        }

        /**
         * Summon mode hides the upgrade button and shows the summon button in its place;
         * refreshCurrencyIcons turns it on for chapter 102.
         */
        public void setSummonMode(boolean enabled) {
            summonButton.setVisible(enabled);
            upgradeButton.setVisible(!enabled);
        }


        /**
         * The avatar shine, which gates the avatar click, turns on once the SP value reaches 100.
         */
        public void setSp(float current) {
            spBar.setValue(current);
            avatar.setShine(current >= 100);
        }

        /**
         * Maps quality 1 to 4 to the default, orange, blue and purple backgrounds; any other
         * value, including 5, gives red.
         */
        public void setAvatarFrame(int quality) {
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();
            Drawable bg = skin.getDrawable(quality == 1 ? "avatar_bg" : quality == 2 ? "avatar_bg_orange" : quality == 3 ? "avatar_bg_blue" : quality == 4 ? "avatar_bg_purple" : "avatar_bg_red");
            avatar.setBackgroundImage(bg);
        }


        /**
         * Applies a display state. Unless force is true, a repeat of the current state is skipped,
         * so the periodic refresh does not reset the bars and button each tick.
         */
        public void setState(int newState, boolean force) {
            if (state == newState && !force) {
                return;
            }
            state = newState;
            if (newState == STATE_ACTIVE) {
                avatar.glowing = false;
                PetTable3.PetRecord record = (PetTable3.PetRecord) getUserObject();
                // A record whose petId is 13 gets the scoin15 cost icon and any other gets coin15.
                // updateDragonSlots sets the cost icon again right after.
                if (record != null && record.petId == 13) {
                    upgradeButton.setCostIcon(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable("scoin15"));
                } else {
                    upgradeButton.setCostIcon(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable("coin15"));
                }
            } else if (newState == STATE_INTACT) {
                avatar.glowing = true;
                hpBar.setValue(0);
                spBar.setValue(0);
                avatar.setShine(false);
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                PetTable3.PetRecord record = (PetTable3.PetRecord) getUserObject();
                if (record != null) {
                    PetTable3.PetInfo pet = ServiceLocator.get().getInstance(SaveProfile.class).pets.getPet(record.petId);
                    upgradeButton.setCostIcon(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable(saveProfile.userData.foreignLand ? "diamond_pink15" : "diamond15"));
                } else {
                    upgradeButton.setCostIcon(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable(saveProfile.userData.foreignLand ? "diamond_pink15" : "diamond15"));
                }

                // The button shows the fixed revive price of 10 with the revive caption. The
                // caller enables it before this call.
                upgradeButton.setText("10");
                upgradeButton.showYellowBackground();
                upgradeButton.setCostText(GameUtils.getText("text_revive"));
            } else if (newState == STATE_Destroyed) {
                hpBar.setValue(0);
                spBar.setValue(0);
                levelLabel.setText(GameUtils.formatText("text_lv", 0));
                avatar.setShine(false);
                avatar.glowing = false;
                // A null drawable hides the avatar image instead of clearing it.
                avatar.setDrawable(null);
                upgradeButton.setText(GameUtils.getText("text_max"));
                upgradeButton.setDisabled(true);
                upgradeButton.setCostIcon(ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable("coin15"));

            }
        }


        /**
         * Info mode shows the stats panel in place of the avatar and level label.
         */
        public void setInfoVisible(boolean enabled) {
            avatar.setVisible(!enabled);
            statsPanel.setVisible(enabled);
            levelLabel.setVisible(!enabled);
        }

        /**
         * Places the free level label after the normal layout. It is centered horizontally, and
         * its top sits 10 px above the slot's top; for example a width of 90 and a label 40 wide
         * gives x = 25.
         */
        @Override
        public void layout() {
            super.layout();
            float w = getWidth();
            float h = getHeight();
            levelLabel.pack();
            levelLabel.setPosition((w - levelLabel.getWidth()) / 2, h - levelLabel.getHeight() + 10);
        }
    }

    /**
     * A red "summon" button that registers as Hittable but returns false for every key, so keys
     * pass on to others.
     */
    private class SummonButton extends Table implements Hittable {
        Label label;

        public SummonButton() {
            super();
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("levelup_red")));
            label = new Label(GameUtils.getText("text_summon"), gameAssets.getLabelStyle());
            label.setAlignment(Align.center);
            label.setFontScale(0.6f);
            add(label).expand().fill();

            // Registers with UiUtils, and GameUtils.attachPressEffect supplies the press feedback
            // that UpgradeButton does by hand.
            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
    }

    /**
     * An avatar image over a background, with a rotating shine behind it. The shine flag gates
     * slot clicks, and the glowing flag switches drawing to grayscale.
     */
    private class AvatarFrame extends Table implements Hittable {

        /**
         * When true, draw() renders the frame and its children with the grayscale shader.
         */
        boolean glowing;
        boolean shineVisible;
        Image avatarImage;
        Image shine;

        public AvatarFrame() {
            super();
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("pb_avatar_bg")));
            // The shine is a 120 px square, larger than the frame, and is added as a free child so
            // the table layout ignores it.
            shine = new Image(gameAssets.getSkin().getDrawable("shine_bg"), Scaling.fit);
            shine.setSize(120, 120);
            shine.setOrigin(shine.getWidth() / 2, shine.getHeight() / 2);
            // The negative offset moves the shine's bottom-left corner left of and below the
            // frame's corner.
            shine.setPosition(-20, -27);
            // Spins the shine 360 degrees every 8 seconds, around the center set as its origin
            // just above.
            shine.addAction(Actions.forever(Actions.rotateBy(-360, 8f)));
            addActor(shine);
            // The avatar image fills the frame with 2 px padding; "avatar_player" is its starting
            // drawable.
            add(avatarImage = new Image(skin.getDrawable("avatar_player"), Scaling.fit)).expand().center().pad(2);
            UiUtils.registerHittable(this);
        }

        /**
         * BACK, MENU and ESCAPE go to the tutorial overlay's handleBack; every other key returns
         * false.
         */
        @Override
        public boolean handleInput(InputEvent event, int keycode) {
            if (keycode == Keys.BACK || keycode == Keys.MENU || keycode == Keys.ESCAPE) {
                GameController gameController = ServiceLocator.get().getInstance(GameController.class);
                gameController.screen.getHud().getTutorialOverlay().handleBack(event);
                return true;
            }
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * Passing null to setShader restores the batch's default shader, so later actors are not
         * drawn in grayscale.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (glowing) {
                batch.setShader(Shaders.grayscale);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }
        }

        public boolean isShineVisible() {
            return shineVisible;
        }

        public void setBackgroundImage(Drawable image) {
            setBackground(image);
        }

        /**
         * The visibility flag is stored as well, so isShineVisible can report it to the slot's
         * click listener.
         */
        public void setShine(boolean visible) {
            shine.setVisible(visible);
            shineVisible = visible;
        }

        /**
         * null hides the image and keeps the old drawable; any other value shows the image and
         * sets it.
         */
        public void setDrawable(Drawable image) {
            if (image == null) {
                avatarImage.setVisible(false);
            } else {
                avatarImage.setVisible(true);
                avatarImage.setDrawable(image);
            }
        }

    }
}
