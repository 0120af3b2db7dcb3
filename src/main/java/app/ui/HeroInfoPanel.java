/*
 * Builds the hero status panel: an animated hero skeleton, a row of name, level and contract
 * icons, HP and damage rows showing current and next-level values, and a level-up button whose
 * look and click result depend on its state. The constructor only lays out widgets, so refresh()
 * must run to copy the current values from SaveProfile, PlayerStats, BattleHero and ArtifactStats
 * into them. One shared click listener works out which actor was clicked, then levels up by one or
 * by ten, opens a dialog or starts prestige. When enough money remains after a level-up, a coin
 * popup offering ten more levels shows for two seconds and then fades out. The overridden layout()
 * places the pass label under the level-up button once the table layout has run.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

import app.battle.ActorRemover;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ArtifactTable;
import app.data.AvatarTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.GemPowers;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.hit.TextButtonWidget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.effects.ScaleTextButton;

public class HeroInfoPanel extends Table {

    /**
     * Hosts the hero skeleton. refresh() swaps its model and animation state when the skin
     * resource changes, and clicking it opens the hero stats dialog.
     */
    ContentPanel hero;
    Label levelLabel, stageLabel;
    StatRow hpRow, dmgRow;
    LevelUpButton levelUpButton;
    /**
     * Written out in full because the inner class LevelUpButton shadows the simple name. It stays
     * null until showCoinPopup first runs, which is why every other use checks for null.
     */
    app.ui.LevelUpButton coinPopup;
    /**
     * Non-null only while a tip is shown. hideTip() nulls it at once while the old label is still
     * fading out.
     */
    TalkLabel tipLabel;
    Label passLabel;
    Table iconTable;
    Image courageBadge;
    public ScaleTextButton prestigeButton;

    /**
     * Resource id of the skeleton currently loaded into hero. refresh() compares against it so the
     * skeleton is rebuilt only on a real change.
     */
    int heroId;

    /**
     * Rebuilt by each refresh() from the top, middle, bottom and assistant slots. It holds at most
     * four ids, one for each contract icon cell.
     */
    IntArray contractIds = new IntArray();

    public HeroInfoPanel() {
        pad(10f);
        buildLayout();
    }

    private void buildLayout() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

        final Skin skin = gameAssets.getSkin();
        Drawable background = UiUtils.wrapDrawable(skin.getDrawable("hero_info_bg"));
        setBackground(background);

        // Hero shadow
        Image shadow = new Image(skin.getDrawable("Alviss_shadow"));
        // Sizes the image to its drawable, because addActor bypasses table cells and nothing else
        // would give it a size.
        shadow.pack();
        // Fixed coordinates outside the cell layout. Added before the hero, so it draws underneath
        // it.
        shadow.setPosition(76, 58);
        addActor(shadow);

        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);

        // Picks the hero level config from the current energy; its resId selects both the avatar
        // and the starting heroId.
        PetTable.PetLevel heroConfig = saveProfile.heroes.getLevel(saveProfile.userData.getEnergy());
        AvatarTable.AvatarInfo avatar = saveProfile.resources.get(heroConfig.resId);

        // Player
        heroId = heroConfig.resId;
        AnimationStateData skeletonData = skeletonRegistry.getAnimationState(avatar.skeleton);
        // The skeleton and the animation state are built from the same AnimationStateData, so the
        // animation names set later must exist in that skeleton.
        hero = new ContentPanel(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));

        GameUtils.setPlayerSkinVisibility(hero.getModel(), saveProfile.userData.isLandUnlocked(), saveProfile.userData.hasPendingTrace());

        hero.getStateMachine().setAnimation(0, "idle", true);
        hero.setOffset(52, 70);
        // The shared levelUpListener dispatches on the listener actor, so a click on the hero goes
        // to its own branch.
        hero.addListener(levelUpListener);

        add(hero).size(110, 150).padLeft(40).center().padBottom(40);

        // Prestige
        Drawable drawable = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));

        // Only the up drawable is given, so the button looks the same when pressed.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawable, null, null, gameAssets.getGeneratedFont());

        String label = GameUtils.getText("text_prestige");
        prestigeButton = new TextButtonWidget(label, style) {
            @Override
            public boolean handleInput(final InputEvent event, final int Keycode) {
                // right key
                if (Keycode == 22) {
                    // Consumes the key only when focus actually moved to the level-up button;
                    // otherwise the default widget handling still runs.
                    if (ActorRemover.focusActor(levelUpButton)) {
                        return true;
                    }
                }
                return super.handleInput(event, Keycode);
            }
        };

        prestigeButton.setSize(120, 40);
        // Placed with addActor at fixed coordinates, so it floats over the table cells instead of
        // taking a cell.
        prestigeButton.setPosition(50, 12);
        prestigeButton.getLabel().setFontScale(0.8f);
        prestigeButton.addListener(levelUpListener);
        addActor(prestigeButton);

        // Turns off clipping so children placed freely, such as the coin popup to the left of the
        // button, can draw outside the panel bounds.
        setClip(false);

        Table statsTable = new Table();

        Label.LabelStyle labelStyle = gameAssets.getLabelStyle();

        iconTable = new Table();
        iconTable.defaults().padLeft(5).padRight(5);

        // left level and stage labels
        iconTable.add(stageLabel = new Label(GameUtils.getHeroName(), labelStyle));
        stageLabel.setFontScale(0.9f);

        iconTable.add(levelLabel = new Label("Lv.22", labelStyle)).padLeft(10).padRight(5);
        levelLabel.setFontScale(0.9f);

        iconTable.left();

        // Four contract slots take cell indexes 2 to 5, after the stage and level labels.
        // refresh() reaches them and the badge at index 6 by position, so this insertion order
        // must stay as it is.
        int limit = 4;
        for (int i = 0; i < limit; i++) {
            // Each icon's drawable and user object are replaced in refresh(). contractListener
            // reads the user object, which stays null for unused slots.
            ImageWidget image = new ImageWidget(skin.getDrawable("contract_rock"), Scaling.fit);
            image.addListener(contractListener);
            iconTable.add(image);
        }

        // Added last, so it sits at cell index 6. refresh() hides it or swaps its drawable
        // depending on whether the land is unlocked.
        courageBadge = new Image(skin.getDrawable("badge_courage_cn"));
        iconTable.add(courageBadge).padLeft(10);
        courageBadge.addListener(levelUpListener);

        statsTable.add(iconTable).left().padLeft(10).expandX().fillX();
        statsTable.row();

        // Hp row
        label = GameUtils.getText("text_hp");
        // The first text goes to the row's base label, which is never updated later. The two
        // numbers go to the current and next labels, which setValues in refresh() overwrites.
        hpRow = new StatRow(skin.getDrawable("hp"), "[#f63f4d]" + label + "[]", "10000", "12000");
        statsTable.add(hpRow).expandX().fillX().padTop(10);
        statsTable.row();

        // Dmg row
        label = GameUtils.getText("text_dmg");
        dmgRow = new StatRow(skin.getDrawable("sword_icon"), "[#f5c505]" + label + "[]", "10000", "12000");
        statsTable.add(dmgRow).expandX().fillX().padTop(10);

        add(statsTable).expandY().fillY().width(590).padLeft(50);

        // Level up btn
        levelUpButton = new LevelUpButton();

        // The expanding cell takes the leftover horizontal space, so the button is centered in
        // whatever width remains after the hero and the stats.
        add(levelUpButton).size(220, 120).center().expand();
        levelUpButton.addListener(levelUpListener);

        passLabel = new Label("Pass 6-4 to Reincarnation", labelStyle);

        passLabel.setFontScale(0.8f);
        passLabel.pack();
        // Kept out of the cell layout. layout() positions it under the level-up button, and
        // refresh() decides whether it is visible.
        addActor(passLabel);
    }

    /**
     * Creates the popup lazily on first use and reuses it afterwards. Each call resets its fade
     * timer and cost text.
     */
    private void showCoinPopup(final long need) {
        if (coinPopup == null) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

            Skin skin = assets.getSkin();

            coinPopup = new app.ui.LevelUpButton();
            coinPopup.setCoinIcon(skin.getDrawable("coin"));

            String level10 = GameUtils.getText("text_levelup") + " +10";
            coinPopup.setTitle(level10);

            coinPopup.setSize(220, 120);
            coinPopup.showYellowBackground();

            // The position is taken from the level-up button only when the popup is created. For
            // example, a button at x=700 puts the popup at x=450, at the same y.
            float x = levelUpButton.getX() - 250;
            coinPopup.setPosition(x, levelUpButton.getY());

            coinPopup.addListener(levelUpListener);

            addActor(coinPopup);
        }

        // Cancels any running fade, so a repeated call restarts the full two-second window instead
        // of letting the popup vanish partway through.
        coinPopup.clearActions();

        coinPopup.setVisible(true);
        // Forces the popup to full opacity, holds it for 2 s, fades it out over 1 s, hides it, and
        // then posts event 1033 with the popup.
        coinPopup.addAction(
                Actions.sequence(
                        Actions.alpha(1),
                        Actions.delay(2),
                        Actions.fadeOut(1, Interpolation.pow2In),
                        Actions.hide(),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get().getInstance(EventBus.class).post(1033, coinPopup);
                            }
                        })));

        coinPopup.setCost(GameUtils.formatCompactNumber(need));

        // Event 1033 is posted both here when the popup shows and again when the fade sequence
        // ends.
        ServiceLocator.get().getInstance(EventBus.class).post(1033, coinPopup);
    }

    public void hideTip() {
        if (tipLabel != null) {
            // Drops any running fade-in so the fade-out starts from the current alpha.
            tipLabel.clearActions();
            tipLabel.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            // Nulled before the fade finishes, so a showTip() in the meantime builds a new label
            // while the old one is still being removed.
            tipLabel = null;
        }
    }

    public void showTip() {
        if (tipLabel == null) {
            // Create talk label
            final String text = GameUtils.getText("tip_tap_me_hero_data");
            tipLabel = new TalkLabel(text);
            tipLabel.setFontScale(0.8f);
            tipLabel.pack();
            tipLabel.setPosition(140, 140);
            addActor(tipLabel);
        }

        // Runs on every call, including when the label already exists, so each call restarts the
        // fade-in from fully transparent.
        tipLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.5f)));
    }

    public void hideCoinPopup() {
        if (coinPopup != null) {
            // Clearing the actions also stops the pending end-of-fade event post, so hiding this
            // way posts nothing.
            coinPopup.clearActions();
            coinPopup.setVisible(false);
        }
    }

    public void refresh() {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
        PlayerData2 data = saveProfile.userData;
        // The stage used for every lookup below. In the foreign land it comes from swman's level,
        // otherwise from energy.
        int circleStage;
        // In the foreign land the level shown comes from the stage (level) of swman instead of energy.
        if (data.foreignLand) {
            circleStage = saveProfile.userData.swman.getLevel();
        } else {
            circleStage = data.getEnergy();
        }

        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = gameAssets.getSkin();

        PetTable.PetLevel config = saveProfile.heroes.getLevel(circleStage);
        // A null next config means there is no further level. The next-value texts then show the
        // "max" text, and the level-up button takes the reincarnation branch below.
        PetTable.PetLevel nextConfig = playerStats.getWave(circleStage + 1);

        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);

        // Hero info
        stageLabel.setText(GameUtils.getHeroName());

        // Prestige button
        prestigeButton.setVisible(!data.foreignLand);

        // Update hero animation
        int dressId = data.dressId;
        int sourceId;
        // A dressId of zero means no dress, so the level's own resource is used; any other dress
        // overrides it.
        if (dressId != 0) {
            ArtifactTable dresses = saveProfile.dresses;
            ArtifactTable.ArtifactInfo dressConfig = dresses.get(dressId);
            sourceId = dressConfig.resId;
        } else {
            sourceId = config.resId;
        }
        // Rebuilding restarts the idle loop. Refreshing with the same resource leaves any running
        // animation, such as lvup, untouched.
        if (sourceId != heroId) {
            heroId = sourceId;

            AvatarTable.AvatarInfo avatar = saveProfile.resources.get(sourceId);
            SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonData = skeletonRegistry.getAnimationState(avatar.skeleton);
            hero.setModel(new Skeleton(skeletonData.getSkeletonData()));
            hero.setStateMachine(new AnimationState(skeletonData));
            hero.getStateMachine().setAnimation(0, "idle", true);
        }

        GameUtils.setPlayerSkinVisibility(hero.getModel(), data.isCourageWandVisible(), data.hasPendingTrace());

        // Stats
        String value;
        String infinity = GameUtils.getText("text_max");

        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

        GemPowers.GemPowerState powerState = battleHero.gemPowers.getNoneState();
        long curHp;
        long curDmg;

        boolean landUnlocked = data.isLandUnlocked();
        float hp, dmg;

        // In the foreign land the gem power and artifact bonuses are left out of both multipliers.
        // Unlocked land adds 1.0 to the HP multiplier and 2.0 to the damage multiplier in both
        // branches.
        if (data.foreignLand) {
            // Hp
            hp = battleHero.heroStates.hpAdded + 1;
            if (landUnlocked) hp += 1.0f;
            hp += battleHero.superOrb.heroHp;

            // Dmg
            dmg = battleHero.heroStates.dmgAdded + 1;
            if (landUnlocked) dmg += 2.0f;
            dmg = dmg + battleHero.epic.heroDmgPercent + battleHero.superOrb.heroDmg;
        } else {
            // Hp
            hp = battleHero.heroStates.hpAdded + 1 + powerState.hp + battleHero.artifact.heroHpAdded;
            if (landUnlocked) hp += 1.0f;
            hp += battleHero.superOrb.heroHp;

            // Dmg
            dmg = battleHero.heroStates.dmgAdded + 1 + powerState.damage + battleHero.artifact.heroDmgAdded;
            if (landUnlocked) dmg += 2.0f;
            dmg = dmg + battleHero.epic.heroDmgPercent + battleHero.superOrb.heroDmg;
        }

        // The long cast drops the fractional part of each product.
        curHp = (long) (config.hp * hp);
        curDmg = (long) (config.damage * dmg);

        // The next values apply the same multipliers to the next level's base stats, so the two
        // columns differ only by the level config.
        value = nextConfig == null ? infinity : GameUtils.formatCompactNumber((long) (nextConfig.hp * hp));
        hpRow.setValues(GameUtils.formatCompactNumber(curHp), value);

        value = nextConfig == null ? infinity : GameUtils.formatCompactNumber((long) (nextConfig.damage * dmg));
        dmgRow.setValues(GameUtils.formatCompactNumber(curDmg), value);

        // Lv
        levelLabel.setText(GameUtils.formatText("tip_lv", circleStage));

        // Level up button
        if (nextConfig == null || data.foreignLand) {
            if (data.foreignLand) {
                levelUpButton.setCostText(infinity);
                levelUpButton.setState(LevelUpButton.Locked);
                passLabel.setVisible(false);
            } else {
                int count = data.getReincarnationCount();
                // The reincarnation count picks the required chapter from featureJ; counts past
                // the end use the last entry. For example, with a length of 3 and a count of 5,
                // index 2 is used.
                int index = Math.min(count, saveProfile.gameConfig.featureJ.length - 1);
                int chapter = saveProfile.gameConfig.featureJ[index];

                levelUpButton.setCostText(infinity);
                if (!data.isChapterCompleted(chapter)) {
                    levelUpButton.setState(LevelUpButton.Locked);
                    passLabel.setVisible(true);
                    passLabel.setText(GameUtils.formatText("tip_pass_chapter_reincarnation", chapter));
                    passLabel.pack();
                    // The pass label's text and size changed, so the layout is invalidated to let
                    // layout() center it under the button again.
                    invalidateHierarchy();
                } else {
                    levelUpButton.setState(LevelUpButton.Prestige);
                    passLabel.setVisible(false);
                }
            }
        } else {
            long money = config.levelupMoney;
            // The compound assignment turns the float product back into a long, dropping the
            // fraction. For example, 1000 with a decrease of 0.25 gives 750.
            money *= (1.0f - artifactStats.heroLevelupMoneyDecrease);
            levelUpButton.setCostValue(money);
            // The state is Locked when the player cannot afford the cost. setState ignores a value
            // equal to the current one.
            levelUpButton.setState(data.getMoneyCount() < money ? LevelUpButton.Locked : LevelUpButton.Normal);

            passLabel.setVisible(false);
        }

        // Contracts
        contractIds.clear();

        // An id of zero marks an empty slot, and contracts being farmed are left out. The three
        // slots are not checked against each other, but the assistant is added only if it is not
        // already listed.
        if (data.top != 0 && !data.isFarming(data.top)) {
            contractIds.add(saveProfile.userData.top);
        }

        if (data.middle != 0 && !data.isFarming(data.middle)) {
            contractIds.add(saveProfile.userData.middle);
        }

        if (data.bottom != 0 && !data.isFarming(data.bottom)) {
            contractIds.add(saveProfile.userData.bottom);
        }

        if (saveProfile.userData.hasAssistant && saveProfile.userData.assistantBattle && saveProfile.userData.assistant != 0) {
            if (!contractIds.contains(saveProfile.userData.assistant)) {
                contractIds.add(saveProfile.userData.assistant);
            }
        }

        // Fill contracts
        Array<Cell> cells = iconTable.getCells();

        // Filled slots get a 30-wide cell, and empty slots collapse to zero width and padding so
        // the visible icons pack to the left.
        for (int i = 0; i < 4; i++) {
            Cell cell = cells.get(2 + i);
            Image image = (Image) cell.getActor();
            if (i < contractIds.size) {
                PetTable3.PetInfo petInfo = saveProfile.pets.getPet(contractIds.get(i));

                image.setDrawable(skin.getDrawable(petInfo.contractIcon));
                // Stored for contractListener. The null set on empty slots makes clicks on them do
                // nothing.
                image.setUserObject(petInfo);
                image.setVisible(true);
                cell.width(30).padLeft(5).padRight(5);
            } else {
                image.setVisible(false);
                image.setUserObject(null);
                cell.width(0).padLeft(0).padRight(0);
            }
        }
        // The cell widths changed, so the icon row and its parents must lay out again.
        iconTable.invalidateHierarchy();

        Cell cell = cells.get(6);
        Image image = (Image) cell.getActor();

        if (data.isLandUnlocked()) {
            image.setVisible(true);
            // A positive getDiamondStat(15, 0) selects the rich badge. The chosen key goes through
            // getText to get the drawable name.
            String key = data.getDiamondStat(15, 0) > 0 ? "img_badge_rich" : "img_badge_courage";
            image.setDrawable(skin.getDrawable(GameUtils.getText(key)));
        } else {
            image.setVisible(false);
        }
    }

    @Override
    public void layout() {
        super.layout();

        // Centers the label horizontally under the button with a 5-unit gap. For example, a button
        // at x=700 and width 220 with a label 180 wide gives x=720.
        float x = levelUpButton.getX() + (levelUpButton.getWidth() - passLabel.getWidth()) / 2f;
        float y = levelUpButton.getY() - passLabel.getHeight() - 5;
        passLabel.setPosition(x, y);
    }

    /**
     * One stat line: an icon, then a framed strip with the base label, the current value, an arrow
     * icon and the next value. Only the last two change after construction.
     */
    private class StatRow extends Table {

        Image icon;
        Label baseLabel, currentLabel, nextLabel;

        public StatRow(final Drawable iconDrawable, final String baseValue, final String currentValue, final String nextValue) {
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = gameAssets.getSkin();

            // Icon
            icon = new Image(iconDrawable, Scaling.fit);
            add(icon).size(38).center();

            // Stats: hp 100   120x
            Table table = new Table();
            table.defaults().space(6);
            table.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));

            baseLabel = new Label(baseValue, gameAssets.getLabelStyle());
            table.add(baseLabel).padLeft(25).center().padRight(10).width(50);
            baseLabel.setAlignment(Align.center);

            currentLabel = new Label(currentValue, gameAssets.getLabelStyle());
            table.add(currentLabel).width(110);
            currentLabel.setFontScale(0.8f);
            currentLabel.setAlignment(Align.center);

            table.add(new Image(skin.getDrawable("icon_next_lv"))).pad(2).padBottom(-2);
            nextLabel = new Label(nextValue, gameAssets.getLabelStyle());
            table.add(nextLabel).width(110);
            nextLabel.setFontScale(0.8f);
            nextLabel.setAlignment(Align.center);
            // An empty expanding cell takes the spare width, so the value cells stay packed to the
            // left.
            table.add().expandX();

            add(table).padLeft(10).expand().fill();
        }

        public void setValues(String first, String second) {
            currentLabel.setText(first);
            nextLabel.setText(second);
        }
    }

    /**
     * The level-up button, with states Normal (coin cost), Locked (gray, with no press feedback)
     * and Prestige (golden, showing only the reincarnation label).
     */
    private class LevelUpButton extends Table implements Hittable {
        static final int Normal = 0;
        static final int Locked = 1;
        static final int Prestige = 2;

        Drawable normalBg, disabledBg, goldenBg;
        Label titleLabel, costLabel;
        Image coinIcon;
        /**
         * Starts at 0, which is Normal, and matches the constructor's normal background and the
         * default locked=false. setState(Normal) on a new button therefore returns early and
         * nothing has to be redrawn.
         */
        int state;

        /**
         * Mirrors the Locked state and only blocks this button's press scaling. levelUpListener is
         * a separate listener and still handles clicks in the Locked state.
         */
        boolean locked;
        Label reincarnationLabel;

        public LevelUpButton() {
            GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);

            Skin skin = gameAssets.getSkin();
            normalBg = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));

            disabledBg = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));

            goldenBg = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_golden"));

            setBackground(normalBg);

            pad(5);

            // Level up
            titleLabel = new Label(GameUtils.getText("text_levelup"), gameAssets.getLabelStyle());
            add(titleLabel).expandX().center().colspan(2);
            titleLabel.setFontScale(1f);
            titleLabel.setTouchable(Touchable.disabled);
            titleLabel.setColor(Color.valueOf("fbd93c"));

            row().padTop(10);

            // Coin
            coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit);
            add(coinIcon).size(27).padLeft(10);

            Label.LabelStyle style = new Label.LabelStyle(gameAssets.getGeneratedFont(), Color.WHITE);
            costLabel = new Label("1000000", style);
            add(costLabel).left().width(140);
            costLabel.setFontScale(0.8f);
            costLabel.setAlignment(Align.center);
            costLabel.setTouchable(Touchable.disabled);

            // Reincarnation
            reincarnationLabel = new Label(GameUtils.getText("text_reincarnation"), gameAssets.getLabelStyle());
            reincarnationLabel.setAlignment(Align.center);
            reincarnationLabel.setVisible(false);
            // Placed outside the cell grid so it can overlap the centered area. layout() centers
            // it, and only the Prestige state makes it visible.
            addActor(reincarnationLabel);

            // Needed so that setScale in the press listener actually scales the drawn children.
            setTransform(true);
            UiUtils.registerHittable(this);

            addListener(new ClickListener() {
                @Override
                public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                    // Returning false stops this listener from tracking the touch, so a locked
                    // button gets no press animation.
                    if (locked) return false;

                    // Sets the origin to the center so the 0.9 press scale shrinks the button
                    // toward its middle instead of toward its corner.
                    setOrigin(LevelUpButton.this.getWidth() / 2f, LevelUpButton.this.getHeight() / 2f);
                    setScale(0.9f);

                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                    setScale(1);

                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        private void updateState() {
            Drawable background;

            switch (state) {
                case Normal:
                    locked = false;
                    titleLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    costLabel.setVisible(true);
                    reincarnationLabel.setVisible(false);
                    background = normalBg;
                    break;
                case Locked:
                    locked = true;
                    titleLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    costLabel.setVisible(true);
                    reincarnationLabel.setVisible(false);
                    background = disabledBg;
                    break;
                case Prestige:
                    locked = false;
                    titleLabel.setVisible(false);
                    coinIcon.setVisible(false);
                    costLabel.setVisible(false);
                    reincarnationLabel.setVisible(true);
                    background = goldenBg;
                    break;
                // An unknown state value leaves the visibility and background as they were.
                default:
                    return;
            }

            setBackground(background);
        }

        @Override
        public boolean handleInput(final InputEvent event, final int Keycode) {
            // Does not consume key input, so key handling goes on past this button.
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public int getState() {
            return state;
        }

        public void setCostValue(final long cost) {
            costLabel.setText(GameUtils.formatCompactNumber(cost));
        }

        public void setCostText(String text) {
            costLabel.setText(text);
        }

        public void setState(final int state) {
            // Skipping equal states avoids resetting the background and visibility on every
            // refresh().
            if (this.state == state) return;

            this.state = state;

            updateState();
        }

        @Override
        public void layout() {
            super.layout();

            // Recenters the free reincarnation label whenever the button is laid out again.
            reincarnationLabel.setPosition((getWidth() - reincarnationLabel.getWidth()) / 2f,
                    (getHeight() - reincarnationLabel.getHeight()) / 2f);
        }
    }

    /**
     * Shared by the hero, the prestige button, the level-up button, the courage badge and the coin
     * popup. Branches that reach the break fall through to hideCoinPopup() at the end; every other
     * branch returns first.
     */
    ClickListener levelUpListener = new ClickListener() {

        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            Actor actor = event.getListenerActor();

            if (actor == levelUpButton) {
                int state = levelUpButton.getState();
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
                final int energy = saveProfile.userData.getEnergy();
                switch (state) {
                    case LevelUpButton.Normal:
                        int maxStage = playerStats.getMaxStage();
                        // Clicks do nothing once energy reaches the maximum stage.
                        if (energy >= maxStage) {
                            return;
                        }

                        // Level up 1
                        GameUtils.tryLevelUp(1);

                        // Play sound
                        ServiceLocator.get().getInstance(SoundManager.class).playClick();

                        // Plays lvup once, then loops idle again after a 0.5 s delay queued on the
                        // same track.
                        hero.getStateMachine().setAnimation(0, "lvup", false);
                        hero.getStateMachine().addAnimation(0, "idle", true, 0.5f);

                        // Show money popup
                        long need = playerStats.calcNextWaveGold();
                        // Offers the ten-level popup only when a next cost exists and the money
                        // already covers it. Otherwise the break leads to the popup being hidden.
                        if (need > 0 && saveProfile.userData.getMoneyCount() >= need) {
                            showCoinPopup(need);
                            return;
                        }

                        break;
                    case LevelUpButton.Locked: {
                        // Open level up view
                        PetTable.PetLevel nextWave = playerStats.getWave(energy + 1);
                        // Opens the coin-shortage dialog only when a next level exists, featureC
                        // is on and the player is not in the foreign land.
                        if (nextWave != null && GameConfig.featureC && !saveProfile.userData.foreignLand) {
                            ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showCoinShortage();
                        }
                        return;
                    }
                    case LevelUpButton.Prestige: {
                        // When featureT is set, clicking the golden button does nothing.
                        if (!GameConfig.featureT) {
                            // Play sound
                            ServiceLocator.get().getInstance(SoundManager.class).playClick();

                            // Go to reincarnation view
                            ServiceLocator.get().getInstance(GameController.class).screen.getHud().showShop();
                        }
                        return;
                    }
                    default:
                        return;
                }
            } else if (actor == coinPopup && coinPopup != null) {
                // Play sound
                ServiceLocator.get().getInstance(SoundManager.class).playClick();

                PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);

                // Level up 10
                if (!GameUtils.tryLevelUp(10)) {
                    return;
                }

                hero.getStateMachine().setAnimation(0, "lvup", false);
                hero.getStateMachine().addAnimation(0, "idle", true, 0.5f);

                // Money
                long need = playerStats.calcNextWaveGold();
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                // Showing the popup again restarts its timer and updates its cost for the next ten
                // levels; if the money no longer covers it, the flow falls through and hides the
                // popup.
                if (need > 0 && saveProfile.userData.getMoneyCount() >= need) {
                    showCoinPopup(need);
                    return;
                }

            } else if (actor == prestigeButton) {
                // Recorded in GameGlobals.overlayActor before the dialog opens, in the same way as
                // the hero and badge branches.
                GameGlobals.overlayActor = actor;

                // Play sound
                ServiceLocator.get().getInstance(SoundManager.class).playClick();

                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showPrestigePanel();

                return;
            } else if (actor == hero) {
                // The tip invites tapping the hero, so it is dismissed as soon as the hero is
                // tapped.
                hideTip();

                // Show profile page
                GameGlobals.overlayActor = actor;
                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showHeroStats();
                return;
            } else if (actor == courageBadge) {
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                // The badge only reacts while the land is unlocked, which is also the only time
                // refresh() makes it visible.
                if (saveProfile.userData.isLandUnlocked()) {
                    GameGlobals.overlayActor = actor;
                    ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showBadge(!saveProfile.userData.hasPendingTrace());
                }
                return;
            } else {
                return;
            }

            // Hide coin popup
            hideCoinPopup();
        }
    };

    ClickListener contractListener = new ClickListener() {
        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            Actor actor = event.getListenerActor();

            // Empty slots carry a null user object, so clicks on them do nothing.
            PetTable3.PetInfo petInfo = (PetTable3.PetInfo) actor.getUserObject();
            if (petInfo != null) {
                ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter().showReward(petInfo);
            }
        }
    };
}
