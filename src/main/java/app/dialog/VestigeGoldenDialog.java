/*
 * Previews a special stage. It shows a banner, three tip lines, a row of boss chests each with an
 * animated pet skeleton, and a fight button, with an avatar and an animated dragon eye placed over
 * the top edge in layout(). The fight button checks canUnlockDragon(2), reports to the server and,
 * on success, calls tryStartFight. tryStartFight consumes the boss items, hides the dialog and
 * calls startStage, which loads chapter 104's music and wave data and dispatches a type-3
 * MessageEvent. refreshChests maps each chest id through iconIdMap to a trigger and swaps the
 * chest icon by that trigger's state.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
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
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Scaling;
import app.data.AtlasTable;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.ParamTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.data.WaveTable;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.battle2.MessageEvent;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.ui4.Grid;
import game.assets.ConfigLoader;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.game3.TriggerManager;
import app.ui.ShaderActor;
import app.core.EventBus;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.bounds.UiUtils;
import app.hit.TextButtonWidget;

/**
 * 鎏金遗迹关卡预览
 */

public class VestigeGoldenDialog extends BaseDialog {
    /**
     * Maps a chest id (a pet id) to the param1 value of its trigger entry, which refreshChests
     * uses. Example: chest 3 gives 302. A chest id missing from the map gives 0.
     */
    IntIntMap iconIdMap = new IntIntMap() {{
        put(1, 301);
        put(3, 302);
        put(2, 303);
        put(6, 304);
        put(5, 305);
        put(7, 306);
        put(8, 307);
        put(9, 308);
        put(4, 309);
        put(10, 310);
        put(11, 311);
    }};
    DialogRouter owner;
    AnimatedImage dragonEye;
    Drawable buttonUp;
    Drawable buttonGray;
    Label tipLabel1;
    Label tipLabel2;
    Label tipLabel3;
    TextButtonWidget fightButton;
    Image avatarImage;
    Grid chestRow;

    public VestigeGoldenDialog(DialogRouter owner) {
        super(owner.getSkin());
        this.owner = owner;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        // prepare content resources
        Table mainTable = new Table();
        mainTable.defaults().space(6);

        // Uses the inherited skin field; GameAssets supplies only the label style and font.
        Image preImage = new Image(skin.getDrawable("thumb_vestige"), Scaling.fit);
        mainTable.add(preImage).size(747, 231);
        mainTable.row();

        Color textColor = Color.valueOf("292f34");

        tipLabel1 = new Label(GameUtils.getText("tip_vestige_golden1"), assets.getLabelStyle());
        mainTable.add(tipLabel1).left();
        tipLabel1.setFontScale(0.7f);
        tipLabel1.setColor(textColor);
        mainTable.row();

        tipLabel2 = new Label(GameUtils.getText("tip_vestige_golden2"), assets.getLabelStyle());
        mainTable.add(tipLabel2).left();
        tipLabel2.setFontScale(0.7f);
        tipLabel2.setColor(textColor);
        mainTable.row();

        tipLabel3 = new Label(GameUtils.getText("tip_vestige_golden3"), assets.getLabelStyle());
        mainTable.add(tipLabel3).left();
        tipLabel3.setFontScale(0.7f);
        tipLabel3.setColor(textColor);
        mainTable.row();

        buttonUp = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        buttonGray = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));

        TextButton.TextButtonStyle tbs;

        // add start fight button at the bottom
        tbs = new TextButton.TextButtonStyle();
        tbs.up = buttonUp;
        tbs.font = assets.getGeneratedFont();

        fightButton = new TextButtonWidget(GameUtils.getText("text_start_fight"), tbs);
        fightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                if (profile.userData.canUnlockDragon(2)) {
                    ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);

                    // The request carries the player's swipe boss count and energy. The fight only
                    // starts from the success callback.
                    ActionParams ap = new ActionParams(5);
                    ap.paramInt1 = profile.userData.swipeBossCount;
                    ap.paramInt2 = profile.userData.getEnergy();
                    serverClient.connectServer(ap, true, new ServerClient.ConnectCallback() {
                        @Override
                        public void onFailure(ActivityRecord ar) {

                        }

                        @Override
                        public void onSuccess(ActivityRecord ar) {
                            tryStartFight();
                        }
                    });
                } else {
                    // Shown when canUnlockDragon(2) is false; no request is sent.
                    owner.getApp().getHud().showText("boss item is not full");
                }
            }
        });

        mainTable.add(fightButton).size(400, 60).padBottom(8f).padTop(20);

        // avatar and animated dragon eye on top of the dialog
        avatarImage = new Image(skin.getDrawable("vestige_golden_avatar"));
        avatarImage.pack();
        avatarImage.setTouchable(Touchable.disabled);
        addActor(avatarImage);

        // Loops the dragon_eye_fire regions at 0.1 seconds per frame.
        Animation anim = new Animation<>(0.1f, assets.loadAtlas("pack/ui.atlas").findRegions("dragon_eye_fire"));
        anim.setPlayMode(Animation.PlayMode.LOOP);

        dragonEye = new AnimatedImage(new AnimatedDrawable(anim));
        dragonEye.pack();
        addActor(dragonEye);

        // row of boss chests, one per boss store item
        chestRow = new Grid(1, 11);

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        // Builds one slot per store item in category 3, with param1 as the chest id. Ids 12 and 13
        // are skipped. Slots are built only here, so the chest set is fixed when the dialog is
        // constructed.
        for (int i = 0, n = profile.store.getItems().size; i < n; i++) {
            StoreTable.StoreItem item = (StoreTable.StoreItem) profile.store.getItems().get(i);
            if (item.category == 3) {
                int chestType = item.param1;
                if (chestType != 12 && chestType != 13) {
                    ChestSlot slot = new ChestSlot(chestType);
                    chestRow.addActor(slot);
                }
            }
        }

        // chestRow is a free child of mainTable with its own size and position, outside the
        // table's cell layout.
        chestRow.setSize(750, 100);
        chestRow.setPosition(10, 200);
        mainTable.addActor(chestRow);

        setContent(mainTable, 155, 10, 0, 10);
        resetButtons();
        setPrefSize(780, 400);
    }

    private void startStage() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        // The chapter is looked up by key 104. Its chapterId names the wave file; for example, a
        // chapterId of 104 gives data/chapter_wave104.json.
        ChapterTable.Chapter chapter = profile.chapters.get(104);
        String bgm = chapter.bgm;

        // If the music is already loaded, the wave data is loaded synchronously with finishLoading
        // and the stage starts at once.
        if (assets.isLoaded(bgm, Music.class)) {
            ConfigLoader.ConfigParameters cp = new ConfigLoader.ConfigParameters();
            cp.cacheKey = chapter.chapterId;
            assets.load(String.format("data/chapter_wave%d.json", cp.cacheKey), WaveTable.class, cp);
            assets.finishLoading();
            ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(bgm, Music.class));

            // start the new wave
            MessageEvent me = MessageEvent.create(3);
            me.time = chapter.chapterId;
            me.extra1 = 1;
            ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(me);

            ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
        } else {
            // Otherwise the music and wave file are only queued. The same start steps are handed
            // to event 1001 as a Runnable instead of running here, and this branch uses the
            // literal 104 as the event time.
            assets.load(bgm, Music.class);
            ConfigLoader.ConfigParameters cp = new ConfigLoader.ConfigParameters();
            cp.cacheKey = chapter.chapterId;
            assets.load(String.format("data/chapter_wave%d.json", cp.cacheKey), WaveTable.class, cp);
            ServiceLocator.get().getInstance(EventBus.class).post(1001, new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(bgm, Music.class));

                    MessageEvent me = MessageEvent.create(3);
                    me.time = (long) 104;
                    me.extra1 = 1;
                    ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(me);
                    ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                    ServiceLocator.get().getInstance(SoundManager.class).playClick();
                }
            });


        }

        // Runs in both branches, right after the start is triggered or scheduled.
        GameUtils.recordLastTime();
    }

    @Override
    protected void init() {
        // Assigned before super.init() so it is in place when the base initialisation runs.
        closeDrawableName = "ic_close_white";
        super.init();

        // The NinePatchDrawable copy constructor creates a new instance, so wrapDrawable changes
        // this copy and not the drawable shared through the skin.
        background = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("vestige_dialog_bg"));
        UiUtils.wrapDrawable(background);
        setBackground(background);
    }

    @Override
    public void layout() {
        super.layout();

        float w = getWidth();
        float h = getHeight();

        if (closeButton != null) {
            // The close button sits at a fixed offset of 90 from the right and 158 from the top.
            closeButton.setPosition(w - 90, h - 158);
        }

        // The avatar is centred horizontally with its top edge at the dialog's top. Example: width
        // 780 and avatar width 300 give x = 240. The eye is centred the same way, 60 above the
        // avatar's bottom.
        avatarImage.setPosition((w - avatarImage.getWidth()) / 2, h - avatarImage.getHeight());
        dragonEye.setPosition((w - dragonEye.getWidth()) / 2, avatarImage.getY() + 60);
    }

    protected void tryStartFight() {
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // No fight starts while the battle hero is still alive.
        if (hero.alive) return;

        if (!GameUtils.checkCurrencyConsistent()) {
            return;
        }

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The dialog closes and the stage starts only when the boss items are actually consumed.
        if (profile.userData.consumeType2BossItems()) {
            hide();
            startStage();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    }

    /**
     * 刷新宝箱列表
     */
    public void refreshChests() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        TriggerManager triggerManager = ServiceLocator.get().getInstance(TriggerManager.class);

        Array<Actor> actors = chestRow.getChildren();
        for (int i = 0, n = actors.size; i < n; i++) {
            ChestSlot slot = (ChestSlot) actors.get(i);
            // Chests without a mapped trigger, or whose trigger entry is not found, keep their
            // current icon.
            int triggerId = iconIdMap.get(slot.chestId, 0);
            ParamTable.ParamEntry triggerEntry = profile.triggers.findTypeOneByParam1(triggerId);
            if (triggerEntry != null) {
                // 找到对应触发器
                boolean open = triggerManager.isTriggered(triggerEntry.id);
                slot.setOpen(open);
            }
        }
    }

    @Override
    public Dialog show(Stage stage) {
        Dialog dialog = super.show(stage);

        // The dialog is centred vertically, then raised by 40. Example: stage height 720 and
        // dialog height 400 give round(160) + 40 = 200.
        float y = stage.getHeight() - getHeight();
        setY(Math.round(y / 2) + 40);
        return dialog;
    }

    /**
     * Chest slot that shows a pet's idle skeleton animation under a chest icon. The chest id also
     * serves as a pet id.
     */
    private class ChestSlot extends WidgetGroup {
        int chestId;
        Image chestIcon;
        ShaderActor animActor;

        public ChestSlot(int chestId) {
            this.chestId = chestId;
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

            chestIcon = new Image(skin.getDrawable("boss_chest_normal"), Scaling.fit);
            chestIcon.setSize(40, 44);

            // chest id 对应的宠物ID
            PetTable3.PetInfo petInfo = profile.pets.getPet(chestId);
            // The avatar and skeleton come from that pet's record at index 50.
            PetTable3.PetRecord pr = petInfo.records.get(50);
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(pr.rewardDrop);
            AtlasTable.AtlasEntry atlasEntry = profile.skeletonRes.get(avatarInfo.skeleton);

            TextureAtlas atlas = assets.loadAtlas(atlasEntry.skeletonAtlas);

            float _ch = 65;
            float _cw = 75;
            float _h = avatarInfo.height;
            float _w = avatarInfo.width;
            // Scale that fits the avatar's stored width and height into a 75x65 box. The skeleton
            // data is loaded at this scale.
            float scale = GameUtils.fitScale(_cw, _ch, _w, _h);

            SkeletonJson cloneAtlasLoader = new SkeletonJson(atlas);
            cloneAtlasLoader.setScale(scale);

            FileHandle ffff = Gdx.files.internal(atlasEntry.skeletonFile);
            SkeletonData cloneData = cloneAtlasLoader.readSkeletonData(ffff);

            AnimationStateData loader = new AnimationStateData(cloneData);
            // Sets a 0.2-second blend for animation changes; the idle animation loops on track 0.
            loader.setDefaultMix(0.2f);

            AnimationState cloneController = new AnimationState(loader);
            cloneController.setAnimation(0, "idle", true);

            float dy = _h * scale;

            animActor = new ShaderActor(assets.batchQueue, new Skeleton(cloneData), cloneController);
            animActor.getModel().setFlip(true, false);
            // Horizontal offset 37 is about half the 75 slot width. dy is the scaled skeleton
            // height, so the vertical offset is half of it.
            animActor.setOffset(37, dy / 2);
            GameUtils.setExclusiveToggle(animActor.getModel(), true);

            // The icon is added after the skeleton, so it draws on top.
            addActor(animActor);
            addActor(chestIcon);
        }

        /**
         * The slot starts with the boss_chest_normal icon. After the first call it shows one of
         * the two magic_box drawables.
         */
        public void setOpen(boolean open) {
            Drawable chestDrawable;
            if (open) {
                chestDrawable = skin.getDrawable("magic_box_open");
            } else {
                chestDrawable = skin.getDrawable("magic_box_normal");
            }

            chestIcon.setDrawable(chestDrawable);
        }

        @Override
        public float getPrefHeight() {
            return 100;
        }

        @Override
        public float getPrefWidth() {
            return 75;
        }

        @Override
        public void layout() {
            super.layout();
            float w = getWidth();
            float h = getHeight();

            // The icon is centred horizontally and aligned to the top of the 75x100 preferred
            // area; the skeleton keeps the origin.
            chestIcon.setPosition((w - chestIcon.getWidth()) / 2, h - chestIcon.getHeight());

            animActor.setPosition(0, 0);
        }
    }
}
