/*
 * Presents the vestige challenge: a banner, three tip lines, a row of animated mirror heroes, a
 * start button, and an avatar that layout centres on the dialog's top edge. Pressing start checks
 * canUnlockDragon(6), sends an ActionParams(6) request through ServerClient and, on success, runs
 * tryStart. tryStart refuses while a BattleHero is alive or currency is inconsistent; otherwise it
 * consumes the boss items, hides the dialog and calls startFight. startFight queues the battle
 * event for chapter 103 and switches the music, loading the track first when needed. refreshHeroes
 * fires the level trigger for each hero slot's bossId.
 */
package app.dialog;

import app.ui.ShaderActor;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AtlasTable.AtlasEntry;
import app.data.AvatarTable.AvatarInfo;
import app.data.ChapterTable.Chapter;
import app.data.PetTable2.PetInfo;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.game3.TriggerManager;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;

/**
 * 遗迹对话框。
 * 显示遗迹BOSS信息和英雄阵容，并可发起挑战。
 */

public class VestigeDialog3 extends BaseDialog {

    DialogRouter context;

    // 背景绘制对象
    Drawable upDrawable;
    Drawable grayDrawable;

    // UI组件
    Label heroLabel1;
    Label heroLabel2;
    Label heroLabel3;
    TextButtonWidget fightButton;      // 开始战斗按钮
    Image avatarImage;                 // 头像图片
    Grid heroList;                     // 英雄列表网格

    /**
     * 对话框构造函数。
     *
     * @param context 场景引用
     */
    public VestigeDialog3(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    /**
     * 构建界面组件。
     */
    private void buildUi() {

        // 创建遗迹图片
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        content.defaults().space(6);
        // The banner is a fixed 747x231, close to the 780 preferred width set at the end of
        // buildUi.
        content.add(new Image(Assets.getDrawable("thumb_vestige"), Scaling.fit)).size(747, 231);
        content.row();

        // 描述标签
        Color kColor = Color.valueOf("292f34");
        content.add(heroLabel1 = new Label(GameUtils.getText("tip_vestige_hero1"), assets.getLabelStyle())).left();
        heroLabel1.setFontScale(0.8f);
        heroLabel1.setColor(kColor);
        content.row();
        content.add(heroLabel2 = new Label(GameUtils.getText("tip_vestige_hero2"), assets.getLabelStyle())).left();
        heroLabel2.setFontScale(0.8f);
        heroLabel2.setColor(kColor);
        content.row();
        content.add(heroLabel3 = new Label(GameUtils.getText("tip_vestige_hero3"), assets.getLabelStyle())).left();
        heroLabel3.setFontScale(0.8f);
        heroLabel3.setColor(kColor);
        content.row();

        // 按钮
        upDrawable = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        grayDrawable = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_gray"));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = upDrawable;
        style.font = assets.getGeneratedFont();

        fightButton = new TextButtonWidget(GameUtils.getText("text_start_fight"), style);
        fightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // When this check fails, no server call is made and only a HUD message appears.
                if (profile.userData.canUnlockDragon(6)) {
                    ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                    ActionParams param = new ActionParams(6);
                    // The request carries the current energy in paramInt1 and the reincarnation
                    // count in paramInt2.
                    param.paramInt1 = profile.userData.getEnergy();
                    param.paramInt2 = profile.userData.getReincarnationCount();
                    // tryStart runs only from the success callback; a failed request leaves the
                    // dialog open and shows no message.
                    server.connectServer(param, true, new ServerClient.ConnectCallback() {
                        @Override
                        public void onSuccess(ActivityRecord param) {
                            tryStart();
                        }

                        @Override
                        public void onFailure(ActivityRecord param) {
                        }
                    });
                } else {
                    context.getApp().getHud().showText("boss item is not full");
                }
            }
        });

        content.add(fightButton).size(400, 60).padBottom(8).padTop(20);

        // 创建头像
        avatarImage = new Image(Assets.getDrawable("vestige_hero_avatar"));
        // pack sizes the image to its drawable so layout can centre it by its width; with touch
        // disabled, taps pass through to the dialog.
        avatarImage.pack();
        avatarImage.setTouchable(Touchable.disabled);
        // Added to the dialog itself rather than to the content table, so layout positions it by
        // hand.
        addActor(avatarImage);

        // 创建英雄列表网格
        heroList = new Grid(1, 10);
        SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<PetInfo> mirrorHeroes = userProfile.mirrorHeroes.getEntries();
        for (int i = 0, n = mirrorHeroes.size; i < n; i++) {
            PetInfo hero = mirrorHeroes.get(i);
            heroList.addActor(new HeroSlot(hero));
        }
        heroList.setSize(750, 120);
        heroList.setPosition(10, 200);
        // addActor rather than add keeps the grid out of the table's cells, so it keeps the size
        // and the (10, 200) position set above.
        content.addActor(heroList);

        setContent(content, 155, 10, 0, 10);

        resetButtons();
        setPrefSize(780, 400);
    }

    /**
     * 启动战斗。
     */
    private void startFight() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Chapter 103 supplies both the music path and the chapterId sent in the battle event.
        Chapter chapterInfo = userProfile.chapters.get(103);
        String music = chapterInfo.bgm;
        // When the music is already loaded: queue event 3 with the chapter id and extra1 = 1, post
        // event 1008, then set and play the music straight away.
        if (assets.isLoaded(music, Music.class)) {
            MessageEvent message = MessageEvent.create(3);
            message.time = chapterInfo.chapterId;
            message.extra1 = 1;
            ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(message);
            ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
            ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(music, Music.class));
            ServiceLocator.get().getInstance(SoundManager.class).playMusic();
        } else {
            // 先加载背景音乐，加载完成后再发起战斗
            assets.load(music, Music.class);
            // The Runnable is posted with event 1001. It repeats the loaded-branch steps, except
            // that it sets the music before queuing the event.
            ServiceLocator.get().getInstance(EventBus.class).post(1001, new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(music, Music.class));

                    MessageEvent message = MessageEvent.create(3);
                    message.time = chapterInfo.chapterId;
                    message.extra1 = 1;
                    ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(message);
                    ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                    ServiceLocator.get().getInstance(SoundManager.class).playMusic();
                }
            });
        }
        // Runs on both branches, so the time is recorded as soon as the start is requested, even
        // while the music is still loading.
        GameUtils.recordLastTime();
    }

    @Override
    protected void init() {
        super.init();
        // The cast requires vestige_dialog_bg to be a nine-patch drawable; any other drawable type
        // throws ClassCastException here.
        NinePatchDrawable drawable = (NinePatchDrawable) Assets.getDrawable("vestige_dialog_bg");
        // A new NinePatchDrawable is built from the asset and stored in background, then wrapped
        // and applied as the dialog background.
        UiUtils.wrapDrawable(background = new NinePatchDrawable(drawable));
        setBackground(background);
    }

    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        if (closeButton != null) {
            // The close button is placed relative to the top-right corner; at the 780x400
            // preferred size it lands at (690, 242).
            closeButton.setPosition(w - 90, h - 158);
        }
        // The avatar is centred horizontally with its top on the dialog's top edge; for example, a
        // 200-wide avatar in a 780-wide dialog gets x = 290.
        avatarImage.setPosition((w - avatarImage.getWidth()) / 2, h - avatarImage.getHeight());
    }

    /**
     * 尝试开始战斗。
     */
    protected void tryStart() {
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        // No start while a battle hero is alive, and in that case the boss items are not consumed.
        if (battleHero.alive) {
            return;
        }
        if (!GameUtils.checkCurrencyConsistent()) {
            return;
        }

        SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The items are consumed before the fight starts; if consuming them fails, the dialog
        // stays open and nothing else happens.
        if (userProfile.userData.consumeType6BossItems()) {
            hide();
            startFight();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    }

    /**
     * 按英雄列表中各英雄的BOSS ID刷新触发数据。
     */
    public void refreshHeroes() {
        TriggerManager triggerTable = ServiceLocator.get().getInstance(TriggerManager.class);
        SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<Actor> children = heroList.getChildren();
        // Every child of heroList is cast to HeroSlot, so the grid must hold nothing else.
        for (int i = 0; i < children.size; i++) {
            HeroSlot hero = (HeroSlot) children.get(i);
            PetInfo heroInfo = hero.heroInfo;

            triggerTable.onLevelTrigger(heroInfo.bossId);
        }
    }

    @Override
    public Dialog show(Stage stage) {
        Dialog dialog = super.show(stage);
        // Centres the dialog vertically on the stage, rounded to a whole pixel, then raises it by
        // 40. For example, a 720-high stage and a 400-high dialog give y = 200.
        setY(Math.round((stage.getHeight() - getHeight()) / 2) + 40);
        return dialog;
    }

    /**
     * 英雄插槽控件（Spine 动画）。
     */
    private class HeroSlot extends WidgetGroup {
        PetInfo heroInfo;
        ShaderActor spine;

        /**
         * 构造英雄插槽。
         *
         * @param info 英雄信息
         */
        public HeroSlot(PetInfo info) {
            // Builds the hero's Spine actor in steps: find the avatar and skeleton entries in the
            // profile, load the atlas, read the skeleton data at a scale that fits 75x65, then
            // loop the idle animation.
            this.heroInfo = info;
            SaveProfile userProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            AvatarInfo profile = userProfile.resources.get(info.resId);
            AtlasEntry model = userProfile.skeletonRes.get(profile.skeleton);
            TextureAtlas atlas = assets.loadAtlas(model.skeletonAtlas);

            // 按 75x65 的区域缩放骨骼动画
            float scale = GameUtils.fitScale(75, 65, profile.width, profile.height);
            SkeletonJson loader = new SkeletonJson(atlas);
            loader.setScale(scale);

            SkeletonData skeletonData = loader.readSkeletonData(Gdx.files.internal(model.skeletonFile));
            AnimationStateData data = new AnimationStateData(skeletonData);
            // A 0.2 s default mix smooths any later change of animation; only idle is set here.
            data.setDefaultMix(0.2f);
            AnimationState state = new AnimationState(data);
            state.setAnimation(0, "idle", true);

            float height = scale * profile.height;
            spine = new ShaderActor(assets.batchQueue, new Skeleton(skeletonData), state);
            // The model is flipped horizontally only, not vertically.
            spine.getModel().setFlip(true, false);
            // The x offset of 37 is about half of the 75 slot width, and height / 2 lifts the
            // model by half its scaled height. For example, scale 0.5 on a 130-high profile gives
            // a y offset of 32.5.
            spine.setOffset(37, height / 2);

            GameUtils.setPlayerSkinVisibility(spine.getModel(), false, false);
            addActor(spine);
        }

        @Override
        public float getPrefWidth() {
            // The fixed preferred size of 75x100 lets the grid lay out slots without measuring the
            // skeleton.
            return 75;
        }

        @Override
        public float getPrefHeight() {
            return 100f;
        }

        @Override
        public void layout() {
            super.layout();
            float width = getWidth();
            float height = getHeight();
            // The actor sits at the slot's origin; centring comes from setOffset, not from the
            // slot size.
            spine.setPosition(0, 0);
        }
    }
}
