/*
 * Shows a full-screen reincarnation panel that previews what a reincarnation would grant, lets the
 * player start one, and plays the animation that commits it to the save profile. updateRewards
 * reads shared services through ServiceLocator (SaveProfile, PlayerStats, ArtifactStats,
 * StatBonuses, BattleHero). It computes three scaled reward parts plus a fixed base, writes them
 * into the PrestigeRow labels, and stores the total and the next artifact reward on BattleHero.
 * One click listener handles both buttons: back calls hide, while the reincarnate button goes to
 * the server, then a confirm dialog, then startReincarnation, which moves the actors and starts
 * PromotionEffect.play. That effect's timeline calls reincarnate on the save, refreshes the home
 * dialog and finally hides the panel, while the animating and reincarnating flags keep show, hide
 * and startReincarnation from overlapping.
 */
package app.endless;

import app.ui.ShaderActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.hit.TextButtonWidget;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.ChapterProgress;
import app.game3.PlayerStats;
import app.game3.StatBonuses;
import app.core.EventBus;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skeleton;
import app.core.ScreenSize;

public class ReincarnationPanel extends WidgetGroup implements KeyHandler {

    /**
     * Used to show toast text and to reach the screen's dialog router and home dialog.
     */
    OverlayManager host;

    ShaderActor phoenixActor;
    ShaderActor heroActor;
    TextButtonWidget reincarnateButton;

    ImageWidget backButton;

    Label tip1Label;
    Label tip2Label;
    Label tip3Label;
    Label tip4Label;
    Label tip5Label;
    Label tip6Label;

    PrestigeRow epicWandRow;
    PrestigeRow heroPrestigeRow;
    PrestigeRow dragonPrestigeRow;
    PrestigeRow chapterPrestigeRow;
    PrestigeRow baseRewardsRow;
    PrestigeRow totalRewardsRow;
    PromotionEffect effectGroup;
    Table rootTable;
    /**
     * True while a show or hide fade is running; both methods check it so a second call during a
     * fade does not restart it.
     */
    boolean animating;
    /**
     * True from the moment startReincarnation passes its checks until the last step of the effect
     * timeline, and hide refuses to run while it is set.
     */
    boolean reincarnating;
    /**
     * Holds the resId of the pet level whose skeleton heroActor currently shows. It starts at 0,
     * so if the first resId is 0 the gold Alvis skeleton from buildUi stays in place.
     */
    int lastStageIndex;

    public ReincarnationPanel(OverlayManager host) {
        this.host = host;
        // The size is set before buildUi because buildUi places the back button using getHeight
        // and the effect group copies the screen size.
        setSize(ScreenSize.width, ScreenSize.height);
        buildUi();
    }

    /**
     * Parallel to artifactNameKeys: entry n gives the reward type and name key for the artifact
     * granted when n epic artifacts are already owned, so both arrays must keep five entries to
     * match the sumArtifacts < 5 check in updateRewards.
     */
    static int []artifactTypes = new int[] { 1, 2, 3, 4, 5 }; 
    static String[] artifactNameKeys = new String[]{
        "epic_artifact_wand_name",
        "epic_artifact_hat_name",
        "epic_artifact_contract_name",
        "epic_artifact_skill_name",
        "epic_artifact_soul_name"
    };

    // 每 160 奖励折算一个金龙碎片，至少一个
    public static int fragmentsFor(int backupStamina) {
        // Integer division truncates, so 500 gives 3 and 1000 gives 6, while anything below 320,
        // including zero or negative input, gives 1 because of the max.
        return Math.max(1, backupStamina / 160);
    }

    Image titleImage;
    /**
     * Builds the root table top to bottom: title, empty expandY spacer, phoenix, spacer, button,
     * then the tips and rewards pair, so the two spacers share leftover height and the middle rows
     * float between title and bottom panels.
     */
    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);

        TextureAtlas atlas = assets.loadAtlas("pack/stuff.atlas");

        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.setBackground(skin.newDrawable("color_black"));
        // The atlas region name is itself fetched through GameUtils.getText rather than written as
        // a fixed region name.
        rootTable.add(titleImage = new Image(new TextureRegionDrawable(atlas.findRegion(GameUtils.getText("img_rein_text"))), Scaling.fit)).padTop(10).padBottom(20).size(382, 93);
        rootTable.row();
        rootTable.add().expandY();
        rootTable.row();

        // 凤凰
        SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        AnimationStateData skeleton = registry.getAnimationState("phoenix");
        SkeletonData skeleton2 = skeleton.getSkeletonData();
        // Each actor gets its own AnimationState and Skeleton built from the shared registry data,
        // so their animation times run independently.
        AnimationState station = new AnimationState(skeleton);
        station.setAnimation(0, "fly", true);

        phoenixActor = new ShaderActor(assets.batchQueue, new Skeleton(skeleton2), station);
        phoenixActor.setOffset(232, 142);
        rootTable.add(phoenixActor).size(464, 244).center().padBottom(20);
        rootTable.row();
        rootTable.add().expandY();
        rootTable.row();

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_golden"));
        buttonStyle.font = assets.getGeneratedFont();
        reincarnateButton = new TextButtonWidget(GameUtils.getText("text_reincarnation_now"), buttonStyle);
        // clickListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here even though it is declared further down.
        reincarnateButton.addListener(this.clickListener);
        rootTable.add(reincarnateButton).size(260, 58).center();

        rootTable.row();
        {
            //
            // 左边-说明
            //
            Table lt = new Table();
            lt.setBackground(UiUtils.wrapDrawable(skin.newDrawable("epic_artifact_bg")));
            lt.defaults().space(2).left();
            Label label = new Label(GameUtils.getText("text_reincarnation_intro"), assets.getLabelStyle());
            lt.add(label).center().height(50).padTop(5).padBottom(15);
            label.setColor(Color.valueOf("e1b448"));

            lt.row();
            lt.add(tip1Label = new Label(GameUtils.getText("tip_reincarnation1"), assets.getLabelStyle())).padLeft(20);
            tip1Label.setFontScale(0.7f);

            lt.row();
            lt.add(tip2Label = new Label(GameUtils.getText("tip_reincarnation2"), assets.getLabelStyle())).padLeft(20);
            tip2Label.setFontScale(0.7f);

            lt.row();
            lt.add(tip3Label = new Label(GameUtils.getText("tip_reincarnation3"), assets.getLabelStyle())).padLeft(20);
            tip3Label.setFontScale(0.7f);

            lt.row();
            lt.add(tip4Label = new Label(GameUtils.getText("tip_reincarnation4"), assets.getLabelStyle())).padLeft(20);
            tip4Label.setFontScale(0.7f);

            lt.row();
            // Formatted once here with the current upgrade cost; updateRewards reformats both tip5
            // and tip6 on every call.
            lt.add(tip5Label = new Label(GameUtils.formatText("tip_reincarnation5", playerStats.calcUpgradeCost()), assets.getLabelStyle())).padLeft(20);
            tip5Label.setFontScale(0.7f);

            lt.row();
            // The 300 is only shown until the first updateRewards replaces it with an entry of
            // gameConfig.reincarnationLevels.
            lt.add(tip6Label = new Label(GameUtils.formatText("tip_reincarnation6", 300), assets.getLabelStyle())).padLeft(20);
            tip6Label.setFontScale(0.7f);

            lt.row(); lt.add().expand();

            //
            // 右边-轮回奖励
            //
            Table rt = new Table();
            rt.setBackground(UiUtils.wrapDrawable(skin.newDrawable("epic_artifact_bg")));
            rt.defaults().space(2).left();
            label = new Label(GameUtils.getText("text_reincarnation_reward"), assets.getLabelStyle());
            rt.add(label).center().height(50).padTop(5).padBottom(15);
            label.setColor(Color.valueOf("e1b448"));

            rt.row();
            {
                Table table;

                table = new Table();
                table.defaults().expandX().fillX();
                // 神器
                table.add(epicWandRow = new PrestigeRow(GameUtils.getText("text_epic_artifact"), GameUtils.getText("epic_artifact_wand_name"), Color.valueOf("c823f7"), skin.newDrawable("longzu")));
                table.row();
                table.add(heroPrestigeRow = new PrestigeRow(GameUtils.getText("text_hero_prestige"), "90", Color.valueOf("20a605"), skin.newDrawable("longzu")));
                table.row();
                table.add(dragonPrestigeRow = new PrestigeRow(GameUtils.getText("text_dragon_prestige"), "90", Color.valueOf("0294ae"), skin.newDrawable("longzu")));
                table.row();
                table.add(chapterPrestigeRow = new PrestigeRow(GameUtils.getText("text_chapter_prestige"), "90", Color.valueOf("de4a02"), skin.newDrawable("longzu")));
                table.row();
                table.add(baseRewardsRow = new PrestigeRow(GameUtils.getText("text_base_rewards"), "1000", Color.valueOf("937830"), skin.newDrawable("longzu")));
                table.row();
                table.add(new Image(skin.newDrawable("line2"))).height(2).padTop(3).padBottom(3);
                table.row();
                table.add(totalRewardsRow = new PrestigeRow(GameUtils.getText("text_reincarnation_total_rewards"), "90", Color.valueOf("232222"), skin.newDrawable("longzu")));
                table.row();
                table.add().expandY();

                // The left pad pushes the reward rows toward the right side of the 600-wide panel.
                rt.add(table).expand().fill().right().padRight(20).padLeft(140);
            }

            Table table = new Table();
            table.add(lt).size(600, 260).padRight(15);
            table.add(rt).size(600, 260).padLeft(15);
            rootTable.add(table).expandX().fillX().bottom().pad(20);
        }
        addActor(rootTable);

        // 返回按钮
        backButton = new ImageWidget(skin.getDrawable("ic_left_arrow"));
        backButton.pack();
        // scene2d measures y from the bottom, so this puts the arrow in the top-left corner with a
        // 20-pixel margin.
        backButton.setPosition(20, getHeight() - backButton.getHeight() - 20);
        backButton.addListener(this.clickListener);
        addActor(backButton);

        //
        // 升阶效果
        //
        effectGroup = new PromotionEffect();
        effectGroup.setVisible(false);
        addActor(effectGroup);

        lastStageIndex = 0;
        // Reuses the phoenix locals for the hero; this gold Alvis skeleton is shown until
        // updateRewards swaps in the pet level's resource.
        skeleton = registry.getAnimationState("hero_Alvis_gold");
        skeleton2 = skeleton.getSkeletonData();
        station = new AnimationState(skeleton);
        station.setAnimation(0, "idle", true);

        heroActor = new ShaderActor(assets.batchQueue, new Skeleton(skeleton2), station);
        heroActor.setOffset(49, 66);
        // The hero is a direct child of the group, not a table cell, so its own setPosition and
        // moveTo actions are not overridden by table layout.
        heroActor.setPosition(680, 50);
        addActor(heroActor);
    }

    //
    // 可以轮回奖励更新
    //
    public void updateRewards() {
        // The three reward parts share one factor, (prestigeBonus + 1) * 0.06 * (1 +
        // promotionBonuses + prestigeLongzhu), and each is rounded on its own before summing with
        // 1000.
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
        // The pet level is looked up from the player's energy value and supplies both dragonBall
        // for the reward and resId for the hero skeleton.
        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        StatBonuses cardStats = ServiceLocator.get().getInstance(StatBonuses.class);
        BattleHero heroState = ServiceLocator.get().getInstance(BattleHero.class);

        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();

        // 晋升奖励加成
        float promotionBonuses = 0;
        // The promotion bonus from StatBonuses counts only after the player is promoted; otherwise
        // it stays 0.
        if (profile.userData.isPromoted()) {
            promotionBonuses = cardStats.promotion;
        }

        //
        // 仙侣奖励
        //
        ProtectedInt petRewards = new ProtectedInt();
        // Only pets that have a level contribute, each adding its current record's rebirthCount.
        for (PetTable3.PetInfo info : profile.pets.getPets().values()) {
            if (!info.hasLevel())
                continue;
            petRewards.add(info.getCurrentRecord().rebirthCount);
        }
        // Example: raw 200, prestigeBonus 0.5, not promoted, prestigeLongzhu 0.1 gives 200 * 1.5 *
        // 0.06 * 1.1 = 19.8, rounded to 20.
        petRewards.set(Math.round(petRewards.get() * (artifactStats.prestigeBonus + 1f) * 0.06f * (1 + promotionBonuses + heroState.dress.prestigeLongzhu)));

        //
        // 已经完成关卡奖励
        //
        ProtectedInt chapterRewards = new ProtectedInt();
        // Results whose chapterId has no entry in profile.chapters are skipped.
        for (ChapterProgress chapter : profile.userData.results.values()) {
            ChapterTable.Chapter chapter2 = profile.chapters.get(chapter.chapterId);
            if (chapter2 == null)
                continue;
            for (int i = 0; i < chapter.stars.size; ++i) {
                // Each star slot is weighted by the matching dragonBalls entry, so stars [3, 2]
                // with dragonBalls [10, 20] add 30 + 40 = 70, which requires dragonBalls to be at
                // least as long as stars.
                chapterRewards.add(chapter2.dragonBalls[i] * chapter.stars.get(i));
            }
            // The all-star bonus applies only when the star sum is exactly 20.
            if (chapter.sumStars() == 20)
                chapterRewards.add(chapter2.allStarDb);
        }

        chapterRewards.set(Math.round(chapterRewards.get() * (artifactStats.prestigeBonus + 1f) * 0.06f * (1 + promotionBonuses + heroState.dress.prestigeLongzhu)));

        //
        // 龙晶奖励
        //
        ProtectedInt dragonBallRewards = new ProtectedInt(Math.round(petLevel.dragonBall * (artifactStats.prestigeBonus + 1f) * 0.06f * (1 + promotionBonuses + heroState.dress.prestigeLongzhu)));
        // Example: parts 12, 20 and 70 give a total of 12 + 20 + 70 + 1000 = 1102.
        ProtectedInt totalRewards = new ProtectedInt(dragonBallRewards.get() +
            petRewards.get() +
            chapterRewards.get() +
            1000);

        // heroPrestigeRow shows the energy-level dragonBall part and dragonPrestigeRow shows the
        // pet rebirth part.
        heroPrestigeRow.setValue(String.valueOf(dragonBallRewards));
        dragonPrestigeRow.setValue(String.valueOf(petRewards));
        chapterPrestigeRow.setValue(String.valueOf(chapterRewards));
        totalRewardsRow.setValue(String.valueOf(totalRewards));

        //
        // 神器
        //
        epicWandRow.setIcon(skin.getDrawable("ic_epic_artifact"));

        // Stores the total on the shared BattleHero instance so code outside this panel can read
        // it.
        heroState.hitEffects.set(totalRewards.get());

        //
        // 升级消耗、提醒
        //
        int startStageId = profile.userData.getReincarnationCount();
        int []levels = profile.gameConfig.reincarnationLevels;
        // Clamps to the last level entry: with five entries and a count of 4, min(5, 4) picks
        // index 4, and the array needs at least one entry for the index to be valid.
        int nextStageId = Math.min(startStageId + 1, levels.length - 1);

        tip5Label.setText(GameUtils.formatText("tip_reincarnation5", playerStats.calcUpgradeCost()));
        tip6Label.setText(GameUtils.formatText("tip_reincarnation6", levels[nextStageId]));

        //
        // 下一件神器
        //
        int sumArtifacts = profile.userData.epicArtifacts.size;
        // With 2 artifacts owned, the row shows the name for key index 2 and epicArtifactReward
        // becomes type 3; at 5 or more it switches to golden dragon fragments and the reward type
        // is set to 0.
        if (sumArtifacts < 5) {
            epicWandRow.setIcon(skin.getDrawable("ic_epic_artifact"));
            epicWandRow.setValue(GameUtils.getText(artifactNameKeys[sumArtifacts]));
            heroState.epicArtifactReward = artifactTypes[sumArtifacts];
        } else {
            // Fragments derive from the total, so a total of 1102 gives 1102 / 160 = 6 fragments.
            int sumFragments = fragmentsFor(totalRewards.get());
            epicWandRow.setIcon(skin.getDrawable("avatar_golden"));
            epicWandRow.setValue(GameUtils.formatText("tip_golden_dragon_fragment", sumFragments));
            heroState.epicArtifactReward = 0;
        }

        int petId = petLevel.resId;
        // The skeleton is rebuilt only when resId changes, avoiding new Skeleton and
        // AnimationState objects on every refresh.
        if (petId != lastStageIndex) {
            lastStageIndex = petId;

            AvatarTable.AvatarInfo roleInfo = profile.resources.get(petId);
            AnimationStateData skeleton = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(roleInfo.skeleton);
            heroActor.setModel(new Skeleton(skeleton.getSkeletonData()));
            heroActor.setStateMachine(new AnimationState(skeleton));
            heroActor.getStateMachine().setAnimation(0, "idle", true);
        }

        // Skin visibility is reapplied on every call, which also covers a freshly built skeleton
        // from the swap above.
        GameUtils.setPlayerSkinVisibility(heroActor.getModel(), profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
    }

    //
    // 显示
    //
    public void show() {
        // Rewards are refreshed even when a fade is already running; only the fade start is
        // skipped.
        updateRewards();

        if (animating)
            return ;

        animating = true;
        reincarnating = false;

        // Puts the hero back right of center and visible, since the reincarnation effect moved and
        // hid it.
        heroActor.setPosition(ScreenSize.width/2 + 60, 50);
        heroActor.setVisible(true);
        rootTable.invalidateHierarchy();
        reincarnateButton.setVisible(true);
        // Dropping pending actions cancels any unfinished hide fade so it cannot remove the panel
        // after it reappears.
        clearActions();
        // alpha(0) comes first so the fade always starts from transparent, whatever alpha a
        // previous fade left.
        addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.25f), Actions.run(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        })));
    }

    //
    // 关闭
    //
    public void hide() {
        // A back click during a fade or a reincarnation does nothing; the effect timeline clears
        // reincarnating before calling hide itself.
        if (animating || reincarnating)
            return ;

        animating = true;

        clearActions();
        addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
            @Override
            public void run() {
                animating = false;
                // The panel removes itself from its parent and then posts event 1033 with a null
                // payload on the EventBus.
                remove();

                ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
            }
        })));
    }

    //
    // 升级
    //
    public void startReincarnation() {
        // Returns without feedback on a repeat call, on a failed currency consistency check, or
        // when energy is below the max stage.
        if (reincarnating)
            return ;

        if (!GameUtils.checkCurrencyConsistent())
            return;

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
        int stageId = profile.userData.getEnergy();
        int maxStageId = playerStats.getMaxStage();

        if (stageId < maxStageId) {
            return;
        }
        // Set before any animation starts so further clicks, confirms or back presses are ignored
        // until the effect finishes.
        reincarnating = true;

        // 播放轮回音效
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_reincarnation_start.mp3");

        // 凤凰与标题移出，英雄移到中央
        final float targetX = (getWidth() - 98) / 2;
        final float targetY = (getHeight() - 133) / 2 + 100;

        phoenixActor.clearActions();
        // The phoenix and title slide up 600 pixels with an accelerating curve, leaving the screen
        // during the hero's move.
        phoenixActor.addAction(Actions.moveBy(0, 600, 0.5f, Interpolation.pow2In));

        titleImage.clearActions();
        titleImage.addAction(Actions.moveBy(0, 600, 0.5f, Interpolation.pow2In));

        reincarnateButton.setVisible(false);
        
        heroActor.clearActions();
        // The effect starts only after the 0.5-second move ends, so its timings count from the
        // hero's arrival.
        heroActor.addAction(Actions.sequence(
            Actions.moveTo(targetX, targetY, 0.5f, Interpolation.pow2Out),
            Actions.run(new Runnable() {
                @Override public void run() {
                    effectGroup.play();
                }
            })
        ));
    }

    //
    // 监听按键事件
    //
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor tells which of the two widgets carrying this shared listener was
            // clicked.
            Actor actor = event.getListenerActor();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (actor == backButton) {
                hide();
            } else if (actor == reincarnateButton) {
                // While the battle hero is alive the request is refused with a toast and no server
                // call is made.
                if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
                    host.showText(GameUtils.getText("tip_cannot_reincarnation_in_battle"));
                } else {
                    final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    final ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
                    // Sends action type 3 with the current reincarnation count and energy as
                    // parameters.
                    ActionParams params = new ActionParams(3);
                    params.paramInt1 = save.userData.getReincarnationCount();
                    params.paramInt2 = save.userData.getEnergy();

                    client.connectServer(params, true, new ServerClient.ConnectCallback() {
                        @Override
                        public void onSuccess(ActivityRecord record) {
                            // Both branches open a confirm dialog that calls startReincarnation;
                            // only the message changes when chapter eggs are pending.
                            if (save.userData.chapterEgg.size > 0) {
                                host.getScreen().getDialogRouter().showConfirm(GameUtils.getText("tip_collect_egg"), new Runnable() {

                                    @Override
                                    public void run() {
                                        startReincarnation();
                                    }
                                });
                            } else {
                                host.getScreen().getDialogRouter().showConfirm(GameUtils.getText("tip_confirm_reincarnation"), new Runnable() {

                                    @Override
                                    public void run() {
                                        startReincarnation();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(ActivityRecord record) {
                        }
                    });
                }
            }
        }
    };

    //
    //
    // 人物声望
    //
    //
    private class PrestigeRow extends Table {
        Image iconImage;
        Label nameLabel;
        Label valueLabel;

        /**
         * Lays out one row as a right-aligned 180 by 28 name label, a value label that takes the
         * spare width, and a 20-pixel icon, with name and value in the same color.
         */
        public PrestigeRow(String text, String text2, Color color, Drawable icon) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            defaults().padLeft(6).padRight(6);
            add(nameLabel = new Label(text, assets.getLabelStyle())).size(180, 28).right();
            nameLabel.setAlignment(Align.right);
            nameLabel.setColor(color);
            nameLabel.setFontScale(0.7f);
            add(valueLabel = new Label(text2, assets.getLabelStyle())).expandX().right();
            valueLabel.setFontScale(0.7f);
            valueLabel.setColor(color);
            add(iconImage = new Image(icon, Scaling.fit)).size(20);
        }

        public void setIcon(Drawable drawable) {
            iconImage.setDrawable(drawable);
        }

        public void setValue(final String value) {
            valueLabel.setText(value);
        }

    };

    //
    // 升阶效果
    //
    class PromotionEffect extends WidgetGroup {

        Image glowA;
        Image glowB;
        Image flashImage;

        Array<Image> sparkles;
        float yOffset = 100;

        /**
         * Every piece is centered on the screen-sized group, shifted up by yOffset, and starts
         * fully transparent so nothing shows until play runs.
         */
        public PromotionEffect() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            sparkles = new Array<>();
            setSize(ScreenSize.width, ScreenSize.height);

            glowA = new Image(skin.getDrawable("fx_promotion02"));
            glowA.pack();
            glowA.getColor().a = 0;
            glowA.setOrigin(glowA.getWidth() / 2, glowA.getHeight() / 2);
            glowB = new Image(skin.getDrawable("fx_promotion02"));
            glowB.pack();
            glowB.getColor().a = 0;
            glowB.setOrigin(glowB.getWidth() / 2, glowB.getHeight() / 2);
            // glowB uses the same image as glowA but is turned 60 degrees, so the pair shows the
            // image at two angles.
            glowB.setRotation(60);

            glowA.setPosition((getWidth() - glowA.getWidth()) / 2, (getHeight() - glowA.getHeight()) / 2 + yOffset);
            glowB.setPosition((getWidth() - glowB.getWidth()) / 2, (getHeight() - glowB.getHeight()) / 2 + yOffset);
            addActor(glowA);
            addActor(glowB);

            for (int j = 0; j < 6; j++) {
                // The first three sparkles use fx_promotion04 and the last three use
                // fx_promotion03.
                Image sparkle = new Image(skin.getDrawable(j < 3 ? "fx_promotion04" : "fx_promotion03"));
                sparkle.pack();
                sparkle.setPosition((getWidth() - sparkle.getWidth()) / 2, (getHeight() - sparkle.getHeight()) / 2 + yOffset);
                sparkle.setOrigin(sparkle.getWidth()/2, sparkle.getHeight()/2);
                sparkle.getColor().a = 0;
                sparkles.add(sparkle);
                addActor(sparkle);
            }

            // 全屏幕闪光
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.valueOf("fdcb69"));
            pixmap.fill();

            flashImage = new Image(new Texture(pixmap));
            flashImage.setFillParent(true);
            flashImage.getColor().a = 0;
            addActor(flashImage);
        }

        private void resetEffect() {
            // Stops the glow pulses, which loop forever until their actions are cleared, and hides
            // all sparkles; flashImage is left alone because it is still fading out when this
            // runs.
            glowA.clearActions();
            glowB.clearActions();
            glowA.getColor().a = 0;
            glowB.getColor().a = 0;
            for (int j = 0; j < sparkles.size; j++) {
                Image sparkle = sparkles.get(j);
                sparkle.clearActions();
                sparkle.getColor().a = 0;
            }            
        }

        public void play() {
            flashImage.getColor().a = 0;
            // Timeline from play: glowA fades in at 0.5 s, glowB at 0.7 s, sparkles start between
            // 1.0 and 2.0 s, and the flash covers the screen from 2.5 to 3.1 s.
            glowA.clearActions();
            glowB.clearActions();

            setVisible(true);            
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_prestige.mp3");

            //
            // 光环
            //
            glowA.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.delay(0.5f),
                Actions.fadeIn(0.2f),
                Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.pow2Out),
                    Actions.scaleTo(1f, 1f, 0.1f, Interpolation.pow2Out)
                ))
            ));

            // glowB pulses with 0.08-second steps against glowA's 0.1, so the two rings drift out
            // of phase.
            glowB.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.delay(0.7f),
                Actions.fadeIn(0.2f),
                Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.08f, Interpolation.pow2Out),
                    Actions.scaleTo(1f, 1f, 0.08f, Interpolation.pow2Out)
                ))
            ));

            //
            // 星光
            //
            for (int j = 0; j < sparkles.size; j++) {
                Image sparkle = sparkles.get(j);

                sparkle.clearActions();
                sparkle.getColor().a = 0;                    
                // Random final scale between 3 and 4 used at the end of this sparkle's sequence.
                float dy = MathUtils.random(3f, 4f);

                // Sparkle j starts at 1 + 0.2 * j seconds, so j = 5 starts at 2.0 s, then pops in
                // from scale 3, shrinks to 1.4 while spinning 180 to 360 degrees, grows to dy and
                // fades out.
                sparkle.addAction(Actions.sequence(
                    Actions.delay(1 + j * 0.2f),
                    Actions.scaleTo(3, 3),
                    Actions.rotateTo(MathUtils.random(360)),
                    Actions.parallel(
                            Actions.alpha(MathUtils.random(0.5f, 1.0f), 0.2f),
                            Actions.scaleTo(1.4f, 1.4f, 0.3f, Interpolation.pow2Out),
                            Actions.rotateBy(MathUtils.random(180, 360), 1.0f)
                    ),
                    Actions.scaleTo(dy, dy, 0.5f),
                    Actions.fadeOut(0.5f)
                ));
            }

            //
            // 全屏幕-闪光
            //
            flashImage.clearActions();
            // The commit step runs at 3.1 s when the flash is fully opaque, and the final step
            // runs 0.4 s later after the flash fades out.
            flashImage.addAction(Actions.sequence(
                Actions.delay(2.5f),
                Actions.fadeIn(0.6f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        // Reset, the save change and the home refresh all run while the opaque
                        // flash covers the screen, so the hero can be hidden without a visible
                        // jump.
                        resetEffect();

                        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                        save.userData.reincarnate();
                        
                        // Hero slots are refreshed only when exactly five epic artifacts are owned
                        // after the reincarnation.
                        if (save.userData.epicArtifacts.size == 5) {
                            host.getScreen().getDialogRouter().homeDialog.updateHeroSlots();
                        }

                        host.getScreen().getDialogRouter().homeDialog.refreshAll();
                        heroActor.setVisible(false);
                    }
                }),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        effectGroup.setVisible(false);
                        host.showTextColored(GameUtils.getText("tip_reincarnation_success"), Color.YELLOW);
                        // reincarnating is cleared before hide because hide returns early while
                        // the flag is set.
                        reincarnating = false;
                        hide();
                    }
                })
            ));
        }
    };
}
