/*
 * Builds the vestige challenge dialog: an artwork header, intro text, a start button, a row of
 * hero skeleton previews, and an avatar overlay placed by layout(). The start button asks
 * ServerClient for the server time and passes it to onChallengeTime. That method chooses a free or
 * a 100-diamond run from the vestigeDate and vestigeHour saved in the player data, then calls
 * startBattle to load chapter 100's assets and dispatch the battle event. act() calls
 * refreshCooldown about once a second, and refreshCooldown applies the same half-day rule to swap
 * the button background and show a countdown.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AtlasTable;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.data.WaveTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.ui.effects.ShaderImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import game.assets.ConfigLoader;

import java.util.Calendar;
import java.util.Locale;

public class VestigeDialog extends BaseDialog {
    AnimatedImage eyeEffect;
    Label intro1Label;
    Label intro2Label;
    Label intro3Label;
    Image avatarImage;
    TextButtonWidget startButton;
    /**
     * Both drawables are built once in buildUi, and refreshCooldown swaps them into the start
     * button's style as its up background.
     */
    Drawable readyBackground;
    Drawable lockedBackground;
    Grid slotRow;
    DialogRouter screen;

    public VestigeDialog(DialogRouter screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table root = new Table();
        root.defaults().space(6);

        root.add(new Image(skin.getDrawable("thumb_vestige"), Scaling.fit)).size(747, 231);
        root.row();
        Color hr = Color.valueOf("292f34");
        root.add(intro1Label = new Label(GameUtils.getText("tip_vestige_intro1"), assets.getLabelStyle())).left();
        intro1Label.setFontScale(0.7f);
        intro1Label.setColor(hr);
        root.row();
        root.add(intro2Label = new Label(GameUtils.getText("tip_vestige_intro2"), assets.getLabelStyle())).left();
        intro2Label.setFontScale(0.7f);
        intro2Label.setColor(hr);
        root.row();
        root.add(intro3Label = new Label(GameUtils.getText("tip_vestige_intro3"), assets.getLabelStyle())).left();
        intro3Label.setFontScale(0.7f);
        intro3Label.setColor(hr);
        root.row();

        this.readyBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        this.lockedBackground = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = readyBackground;
        buttonStyle.font = assets.getGeneratedFont();
        startButton = new TextButtonWidget(GameUtils.getText("text_start_fight"), buttonStyle);
        startButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
                ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
                // Action type 4 carries the reincarnation count and the energy. Only the success
                // callback acts, passing the server-supplied time to onChallengeTime; on failure
                // the dialog stays as it is.
                ActionParams params = new ActionParams(4);
                params.paramInt1 = config.userData.getReincarnationCount();
                params.paramInt2 = config.userData.getEnergy();
                client.connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onSuccess(ActivityRecord activityRecord) {
                        onChallengeTime(activityRecord.time);
                    }
                    @Override
                    public void onFailure(ActivityRecord activityRecord) {

                    }
                });
            }
        });
        root.add(startButton).size(400, 60).padBottom(8).padTop(20);

        // The avatar and the eye effect are added to the dialog itself, not to the content table,
        // so layout() positions them by hand. The avatar is made untouchable so clicks pass
        // through it.
        avatarImage = new Image(skin.getDrawable("vestige_avatar"));
        avatarImage.pack();
        avatarImage.setTouchable(Touchable.disabled);
        addActor(avatarImage);

        // The dragon_eye_fire frames from pack/ui.atlas play at 0.1 s each and loop.
        Animation<TextureRegion> anim = new Animation<>(0.1f, assets.loadAtlas("pack/ui.atlas").findRegions("dragon_eye_fire"));
        anim.setPlayMode(Animation.PlayMode.LOOP);
        eyeEffect = new AnimatedImage(new AnimatedDrawable(anim));
        eyeEffect.pack();
        addActor(eyeEffect);

        // Gets one SkeletonSlot for each store item of category 3, skipping heroes 12 and 13.
        // refreshSlots casts every child of this grid to SkeletonSlot, so nothing else may be
        // added to it.
        slotRow = new Grid(1, 11);
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        for (int i = 0, size = config.store.getItems().size; i < size; i++) {
            StoreTable.StoreItem item = config.store.getItems().get(i);
            if (item.category != 3) {
                continue;
            }
            int heroId = item.param1;
            if (heroId == 12 || heroId == 13) {
                continue;
            }
            SkeletonSlot slot = new SkeletonSlot(heroId);
            slotRow.addActor(slot);
        }

        // The grid is added with addActor rather than as a table cell, so the table's layout does
        // not place it. This fixed size and position hold it in the content area.
        slotRow.setSize(750, 100);
        slotRow.setPosition(10, 200);
        root.addActor(slotRow);

        setContent(root, 155, 10, 0, 10);
        resetButtons();
        setPrefSize(780, 400);
    }

    /**
     * Starts the chapter-100 battle. Both branches queue the chapter's wave table with the chapter
     * id as cache key (chapterId 7 loads data/chapter_wave7.json). Both then dispatch a type-3
     * MessageEvent (time 100, extra1 1), post event 1008 and start the music. If the music is
     * already loaded, the wave table is finished synchronously and everything runs now. Otherwise
     * both assets are queued and the same steps go into a Runnable posted with event 1001. That
     * Runnable calls assets.get, so it must run only after the queue has loaded.
     */
    private void startBattle() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        ChapterTable.Chapter chapter = config.chapters.get(100);
        final String bgm = chapter.bgm;
        // Mode flag 1024 is set before either branch, so it is already on while a deferred start
        // is waiting.
        ModeFlags.addFlag(1024);
        if (assets.isLoaded(bgm, Music.class)) {
            ConfigLoader.ConfigParameters parameters = new ConfigLoader.ConfigParameters();
            parameters.cacheKey = chapter.chapterId;
            assets.load(String.format("data/chapter_wave%d.json", chapter.chapterId), WaveTable.class, parameters);
            assets.finishLoading();
            MessageEvent event = MessageEvent.create(3);
            event.time = 100;
            event.extra1 = 1;
            ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(event);
            ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
            ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(bgm, Music.class));
            ServiceLocator.get().getInstance(SoundManager.class).playMusic();
        } else {
            assets.load(bgm, Music.class);
            ConfigLoader.ConfigParameters parameters = new ConfigLoader.ConfigParameters();
            parameters.cacheKey = chapter.chapterId;
            assets.load(String.format("data/chapter_wave%d.json", chapter.chapterId), WaveTable.class, parameters);
            ServiceLocator.get().getInstance(EventBus.class).post(1001, new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.get().getInstance(SoundManager.class).setMusic(assets.get(bgm, Music.class));
                    MessageEvent event = MessageEvent.create(3);
                    event.time = 100;
                    event.extra1 = 1;
                    ServiceLocator.get().getInstance(GameController.class).entityWorld.dispatchEvent(event);
                    ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                    ServiceLocator.get().getInstance(SoundManager.class).playMusic();
                }
            });
        }
        // Runs immediately in both branches, even when the battle start itself is deferred.
        GameUtils.recordLastTime();
    }


    /**
     * Seconds since the last cooldown refresh. It is reset to 0 rather than reduced, so refreshes
     * come roughly each second and any overshoot is dropped.
     */
    float elapsed;

    @Override
    public void act(float delta) {
        super.act(delta);
        this.elapsed += delta;
        if (elapsed > 1.0f) {
            elapsed = 0;
            refreshCooldown();
        }
    }

    @Override
    protected void init() {
        // Assigned before the base init runs, so anything the base init builds from
        // closeDrawableName sees this icon.
        this.closeDrawableName = "ic_close_white";
        super.init();
        // A new NinePatchDrawable is made from the skin's vestige_dialog_bg, so the dialog holds
        // its own instance rather than the skin's shared one.
        UiUtils.wrapDrawable(this.background = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("vestige_dialog_bg")));
        setBackground(background);
    }

    @Override
    public void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();
        if (closeButton != null) {
            // The close button sits at a fixed inset: 90 px from the right edge and 158 px below
            // the top.
            closeButton.setPosition(width - 90, height - 158);
        }
        // The avatar must be placed first because the eye effect's y is derived from it. The
        // avatar is centred horizontally with its top edge on the dialog's top, and the eye effect
        // is centred 60 px above the avatar's bottom edge.
        avatarImage.setPosition((width - avatarImage.getWidth()) / 2, height - avatarImage.getHeight());
        eyeEffect.setPosition((width - eyeEffect.getWidth()) / 2, avatarImage.getY() + 60);
    }

    /**
     * Does nothing while the BattleHero is alive or when GameUtils.checkCurrencyConsistent fails.
     * Otherwise it splits the server time into the local day of month and hour of day.
     */
    protected void onChallengeTime(long time) {
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        if (hero.alive) {
            return;
        }
        if (!GameUtils.checkCurrencyConsistent()) {
            return;
        }
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // check state
        boolean requirePayFlag = false;
        PlayerData2 data2 = config.userData;
        // A repeat on the same day is paid when the last run was in the afternoon, or when both
        // runs fall in the morning. Example: with the last run on day 5 at hour 9, a request on
        // day 5 at hour 14 is free, one on day 5 at hour 10 costs diamonds, and any request on day
        // 6 is free.
        if (day == data2.vestigeDate) {
            // today has been challenged
            if (data2.vestigeHour >= 12 || hourOfDay < 12) {
                requirePayFlag = true;
            }
        }
        if (requirePayFlag) {
            // The paid path spends 100 diamonds (source 10) only after the player confirms. It
            // leaves vestigeDate and vestigeHour untouched, so the free window does not move. A
            // failed spend keeps the dialog open and shows the shortage prompt.
            final int diamondCost = 100;
            screen.showDiamondSpend(GameUtils.getText("tip_challenge_vestige_immediately"), diamondCost, new Runnable() {
                @Override
                public void run() {
                    if (config.userData.spendDiamondOn(diamondCost, 10)) {
                        hide();
                        startBattle();
                        // refresh label
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    } else {
                        screen.showDiamondShortage();
                    }
                }
            });
        } else {
            // Only the free path records the day and hour; both this method and refreshCooldown
            // read them.
            data2.vestigeDate = day;
            data2.vestigeHour = hourOfDay;
            hide();
            startBattle();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    }

    /**
     * Switches each slot's shader off when the player has the badge for its hero id, and on
     * otherwise. It then refreshes the button right away instead of waiting for act().
     */
    public void refreshSlots() {
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<Actor> actors = this.slotRow.getChildren();
        for (int i = 0; i < actors.size; i++) {
            SkeletonSlot slot = (SkeletonSlot) actors.get(i);
            slot.setLocked(config.userData.hasBadge(slot.heroId));
        }
        refreshCooldown();
    }

    /**
     * A server time of 0 locks the button with an explanatory text. Otherwise the button is ready
     * when the day differs, or when a morning run is followed by an afternoon check; this is the
     * reverse of onChallengeTime's paid rule. In the ready case only the background changes and
     * the text is left as it was.
     */
    public void refreshCooldown() {
        SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
        long currentTime = ServiceLocator.get().getInstance(GameController.class).currentTime();
        if (currentTime == 0) {
            startButton.getStyle().up = lockedBackground;
            startButton.setText(GameUtils.getText("tip_cannot_get_vestige_time"));
        } else {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(currentTime);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            PlayerData2 cd = config.userData;
            if (day != cd.vestigeDate
                    || (cd.vestigeHour < 12 && hour >= 12)) {
                startButton.getStyle().up = readyBackground;
            } else {
                startButton.getStyle().up = lockedBackground;
                // time left until the next half-day reset
                int h = config.userData.vestigeHour < 12 ? 12 - hour - 1 : 24 - hour - 1;
                int m = 59 - minute;
                int s = 59 - second;
                String hourStr = String.format("%02d:%02d:%02d", h, m, s);
                startButton.setText(GameUtils.formatText("tip_vestige_challenge_cd", hourStr));
            }
        }
    }

    @Override
    public Dialog show(Stage stage) {
        // After the base show, y is recentred on the stage height and raised 40 px. For example, a
        // 720 stage and a 400 dialog give y = 160 + 40 = 200.
        Dialog dialog = super.show(stage);
        setY(Math.round((stage.getHeight() - getHeight()) / 2) + 40);
        return dialog;
    }

    /**
     * A 75×100 cell showing the hero's 30×30 badge icon at top centre over an idle skeleton
     * preview. The preview uses the avatar from the pet's record at index 50, so the pet entry for
     * heroId needs at least 51 records. The skeleton JSON is read at a scale GameUtils.fitScale
     * computes for a 75×65 box; animations mix over 0.2 s, and idle loops on track 0.
     */
    private class SkeletonSlot extends WidgetGroup {
        int heroId;
        ShaderImage skeletonImage;
        ShaderActor skeletonActor;
        public SkeletonSlot(int heroId) {
            this.heroId = heroId;
            SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            skeletonImage = new ShaderImage(skin.getDrawable(config.badges.getEntry(heroId).iconPath), Scaling.fit);
            skeletonImage.setSize(30, 30);
            // load skeleton
            PetTable3.PetInfo info2 = config.pets.getPet(heroId);
            final int damageLevel = 50;
            final AvatarTable.AvatarInfo avatarInfo = config.resources.get(info2.records.get(damageLevel).rewardDrop);
            final AtlasTable.AtlasEntry skelEntry = config.skeletonRes.get(avatarInfo.skeleton);
            final TextureAtlas atlas = assets.loadAtlas(skelEntry.skeletonAtlas);
            final float scale = GameUtils.fitScale(75, 65, avatarInfo.width, avatarInfo.height);

            SkeletonJson sa = new SkeletonJson(atlas);
            sa.setScale(scale);
            SkeletonData sdata = sa.readSkeletonData(Gdx.files.internal(skelEntry.skeletonFile));
            AnimationStateData json = new AnimationStateData(sdata);
            json.setDefaultMix(0.2f);
            AnimationState sac = new AnimationState(json);
            sac.setAnimation(0, "idle", true);
            // The x offset of 37 is about half the 75-px slot width, and the y offset is half the
            // scaled avatar height. The model is mirrored horizontally.
            float height = scale * avatarInfo.height;
            skeletonActor = new ShaderActor(assets.batchQueue, new Skeleton(sdata), sac);
            skeletonActor.getModel().setFlip(true, false);
            skeletonActor.setOffset(37, height / 2);
            GameUtils.setExclusiveToggle(skeletonActor.getModel(), true);
            addActor(skeletonActor);
            addActor(skeletonImage);
        }
        /**
         * Passing true turns the shader off; refreshSlots passes true when the badge is owned.
         */
        public void setLocked(boolean flag) {
            skeletonImage.setUseShader(!flag);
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
            // The skeleton actor stays at the cell origin; its placement within the cell comes
            // from the offset set in the constructor.
            float w = getWidth(), h = getHeight();
            skeletonImage.setPosition((w - skeletonImage.getWidth()) / 2, h - skeletonImage.getHeight());
            skeletonActor.setPosition(0, 0);
        }

    }
}
