/*
 * Runs a timed full-screen travel animation: the hero, the swordman and, when one is active, the
 * current dragon run across the screen over drifting streaks, and then the travel is committed to
 * the save profile. start guards against re-entry and queues the travel sounds on first use; act
 * polls the asset manager until they are ready and then starts the loop. start also calls
 * layoutAnimation, which rebuilds any sprite whose resource changed and queues all movement
 * actions. When the hero's run ends, finishTransition writes the foreign-land state and flags,
 * posts refresh events and fades the overlay out, then clears animating and asks the owner to hide
 * it. The reverse flag mirrors every direction.
 */
package app.endless;

import static com.badlogic.gdx.math.Interpolation.pow3In;
import static com.badlogic.gdx.math.Interpolation.pow3InInverse;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.ui.ShaderActor;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import app.battle.GameUtils;
import app.data.AvatarTable;
import app.data.HeroTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.dialog.GameScreen;
import app.hit.KeyHandler;

public class TravelTimeOverlay extends WidgetGroup implements KeyHandler {
    OverlayManager owner;
    ShaderActor leftSprite, rightSprite, centerSprite;
    /**
     * True while the sounds queued in start are loading; act then polls the asset manager instead
     * of running the tick timer.
     */
    boolean loading;
    /**
     * Set by start and cleared only after the closing fade-out, so start is ignored for the whole
     * run, fade included.
     */
    boolean animating;
    /**
     * false moves everything right to left and stores foreignLand false on finish; true moves left
     * to right and stores true.
     */
    boolean reverse;
    Music loopMusic;
    Sound tickSound;
    Sound successSound;
    /**
     * Seconds since the last tick sound; a tick plays each time it passes 4.
     */
    private float timer;
    /**
     * Resource ids the three skeletons were built from; layoutAnimation rebuilds a skeleton only
     * when its id differs. centerNodeId starts at 0.
     */
    private int currentNodeId, targetNodeId, centerNodeId;
    /**
     * Has an empty body; it sits on the full-screen backdrop so taps land on the overlay rather
     * than on actors beneath it.
     */
    ClickListener clickBlocker = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
        }
    };
    /**
     * The 18 streak images made in buildLayout; layoutAnimation gives each a new looping path on
     * every run.
     */
    Array<Image> streaks = new Array<Image>();

    public TravelTimeOverlay(OverlayManager screen) {
        owner = screen;

        buildLayout();

        setFillParent(true);
    }

    /**
     * Called from the last step of the hero's action sequence. The profile fields and flags are
     * written before events 1068 and 1007 are posted and before the home dialog refresh.
     */
    private void finishTransition() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        profile.userData.foreignLand = reverse;
        profile.userData.setFlag(16);
        profile.userData.setFlag(8);
        // -100 marks an unset value and is replaced by 43200; any other stored value is kept.
        if (profile.userData.foreignBoxTime == -100) {
            profile.userData.foreignBoxTime = 43200;
        }

        // Only on a reverse trip: farming is removed for the active dragon (when one is set) and
        // for id 13, then the dragon list is cleared.
        if (reverse) {
            // pets
            if (profile.userData.flm.currentDragon != 0) {
                profile.userData.removeFarming(profile.userData.flm.currentDragon);
            }
            profile.userData.removeFarming(13);
            profile.userData.flm.clearDragons();
        }

        ServiceLocator.get().getInstance(EventBus.class).post(1068, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);

        GameScreen hdi = owner.getScreen().getDialogRouter().homeDialog;
        if (hdi != null) {
            hdi.refreshAll();
        }

        // clearActions drops any action still queued on the overlay before the 1.2 s fade-out.
        // animating is cleared only in the fade's last step, so start stays blocked until the fade
        // ends and hideInfo has been requested.
        clearActions();
        addAction(sequence(fadeOut(1.2f, pow3In), run(new Runnable() {
            @Override
            public void run() {
                animating = false;
                owner.hideInfo();
            }
        })));
    }

    /**
     * Music plays only when enabled, at the current music volume. Setting timer to 4 lets the very
     * next act cross the threshold, so the first tick sounds right after the music starts.
     */
    private void startMusic() {
        SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
        if (sound.isMusicEnabled()) {
            loopMusic.setVolume(sound.getMusicVolume());
            loopMusic.play();
        }
        timer = 4;
    }

    /**
     * Built once. Children are added in draw order: the click-blocking black backdrop, the pulsing
     * band, the streaks, the centre sprite, then the hero and swordman on top.
     */
    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        // background
        Image background = new Image(skin.getDrawable("color_black"));
        // The backdrop is touchable and covers the screen, which is what lets clickBlocker catch
        // every tap.
        background.setFillParent(true);
        background.addListener(clickBlocker);
        addActor(background);

        Actor line = new Image(skin.getDrawable("drag_line"));
        // The band overhangs the screen by 100 px on each side and is centred vertically. Its
        // centre origin makes the endless loop stretch it vertically to 1.4 over 0.5 s and back
        // over 1 s around its middle.
        line.setSize(ScreenSize.width + 200, 400);
        line.setOrigin(Align.center);
        line.setPosition(-100, (ScreenSize.height - line.getHeight()) / 2f);
        line.setTouchable(Touchable.disabled);
        line.addAction(forever(sequence(scaleTo(1, 1.4f, 0.5f), scaleTo(1, 1f, 1f))));
        addActor(line);

        // streak lines
        TextureAtlas atlas = assets.loadAtlas("pack/time_travel.atlas");
        // Five streak regions are pooled so each streak can draw a random one.
        TextureRegionDrawable aa = new TextureRegionDrawable(atlas.findRegion("aa"));
        TextureRegionDrawable bb = new TextureRegionDrawable(atlas.findRegion("bb"));
        TextureRegionDrawable cc = new TextureRegionDrawable(atlas.findRegion("cc"));
        TextureRegionDrawable dd = new TextureRegionDrawable(atlas.findRegion("dd"));
        TextureRegionDrawable ee = new TextureRegionDrawable(atlas.findRegion("ee"));
        Array<TextureRegionDrawable> drawables = new Array<TextureRegionDrawable>();
        drawables.add(aa);
        drawables.add(bb);
        drawables.add(cc);
        drawables.add(dd);
        drawables.add(ee);
        // Each streak gets a 256–500 by 7–20 px size and 0.3–0.7 alpha that last for the overlay's
        // lifetime; only the paths are re-rolled per run.
        for (int i=0; i<18; i++) {
            Image streak = new Image((Drawable) drawables.random(), Scaling.stretch);
            streak.setSize(MathUtils.random(256, 500), MathUtils.random(7, 20));
            streak.getColor().a = MathUtils.random(0.3f, 0.7f);
            streaks.add(streak);
            addActor(streak);
        }

        // Created without a skeleton; layoutAnimation gives it one only when a dragon is active.
        centerSprite = new ShaderActor(assets.batchQueue, null, null);
        addActor(centerSprite);

        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        AvatarTable.AvatarInfo sprite = profile.resources.get(petLevel.resId);
        SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        currentNodeId = sprite.id;
        AnimationStateData skeletonDef = digest.getAnimationState(sprite.skeleton);
        leftSprite = new ShaderActor(assets.batchQueue,
                new Skeleton(skeletonDef.getSkeletonData()),
                new AnimationState(skeletonDef));
        // Both characters loop "move" at double time scale and are offset by half their avatar
        // width and height.
        leftSprite.getStateMachine().setAnimation(0, "move", true)
                .setTimeScale(2f);
        leftSprite.setOffset(sprite.width / 2f, sprite.height / 2f);

        GameUtils.refreshWeaponIcons(leftSprite.getModel());

        UpgradeTable.UpgradeLevel swman = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
        AvatarTable.AvatarInfo sprite2 = profile.resources.get(swman.rid);
        targetNodeId = sprite2.id;
        AnimationStateData skeletonDef2 = digest.getAnimationState(sprite2.skeleton);
        rightSprite = new ShaderActor(assets.batchQueue,
                new Skeleton(skeletonDef2.getSkeletonData()),
                new AnimationState(skeletonDef2));
        rightSprite.setOffset(sprite2.width / 2f, sprite2.height / 2f);
        rightSprite.getStateMachine().setAnimation(0, "move", true)
                .setTimeScale(2f);

        GameUtils.refreshSwordIcons(rightSprite.getModel());

        addActor(leftSprite);
        addActor(rightSprite);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Each frame during loading calls assets.update until it reports completion. The three
        // sounds are then fetched once, the loop is set to repeat, and it starts.
        if (loading) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            if (assets.update()) {
                loading = false;
                loopMusic = assets.get("sounds/travel_time_loop.mp3", Music.class);
                loopMusic.setLooping(true);
                tickSound = assets.get("sounds/travel_time_tick.mp3", Sound.class);
                successSound = assets.get("sounds/travel_time_success.mp3", Sound.class);
                startMusic();
            }
        } else {
            // With a 1/60 s delta, a fresh timer of 4 reaches about 4.017 on the next frame, which
            // plays a tick and resets to 0; later ticks follow roughly every 4 s.
            timer += delta;
            if (timer > 4) {
                timer = 0;
                SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
                if (sound.isSoundEnabled()) {
                    tickSound.play(sound.getSoundVolume());
                }
            }
        }
    }

    /**
     * A call during a run is ignored and does not change direction. Sounds are queued only while
     * loopMusic is null, and later runs start the loop at once. layoutAnimation runs in both
     * cases, so the visuals begin while sounds may still be loading.
     */
    public void start(boolean reverse) {
        if (animating) {
            return;
        }

        animating = true;
        this.reverse = reverse;

        if (loopMusic == null) {
            loading = true;
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            assets.load("sounds/travel_time_loop.mp3", Music.class);
            assets.load("sounds/travel_time_tick.mp3", Sound.class);
            assets.load("sounds/travel_time_success.mp3", Sound.class);
        } else {
            startMusic();
        }

        layoutAnimation(reverse);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * finishTransition reads the reverse field set by start, not this parameter.
     */
    public void layoutAnimation(boolean reverse) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        // The sprites are parked far off-screen until the first moveTo of each sequence places
        // them on the next act.
        leftSprite.setPosition(-1000, -10000);
        rightSprite.setPosition(-2000, -10000);
        centerSprite.setPosition(-2000, -10000);

        float centerY = (ScreenSize.height - 133) / 2;

        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        UpgradeTable.UpgradeLevel swman = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());

        // player sprite
        int rid = profile.userData.dressId != 0 ? profile.dresses.get(profile.userData.dressId).resId : petLevel.resId;
        // A non-zero dressId overrides the pet level's resource for the hero. A rebuilt skeleton
        // restarts the looping double-speed "move" and gets its weapon icons again.
        if (currentNodeId != rid) {
            currentNodeId = rid;
            AvatarTable.AvatarInfo hero = profile.resources.get(rid);
            SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonDef = digest.getAnimationState(hero.skeleton);
            leftSprite.setModel(new Skeleton(skeletonDef.getSkeletonData()));
            leftSprite.setStateMachine(new AnimationState(skeletonDef));
            leftSprite.getStateMachine().setAnimation(0, "move", true)
                    .setTimeScale(2f);

            GameUtils.refreshWeaponIcons(leftSprite.getModel());
        }

        // swordman sprite
        if (targetNodeId != swman.rid) {
            targetNodeId = swman.rid;
            AvatarTable.AvatarInfo hero = profile.resources.get(swman.rid);
            SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonDef = digest.getAnimationState(hero.skeleton);
            rightSprite.setModel(new Skeleton(skeletonDef.getSkeletonData()));
            rightSprite.setStateMachine(new AnimationState(skeletonDef));
            rightSprite.getStateMachine().setAnimation(0, "move", true)
                    .setTimeScale(2f);

            GameUtils.refreshSwordIcons(rightSprite.getModel());
        }

        // center sprite
        if (profile.userData.flm.currentDragon != 0) {
            // With no active dragon, the centre sprite keeps whatever skeleton it had. The
            // dragon's current record, or its first record when none is current, supplies the
            // resource id through rewardDrop.
            PetTable3.PetInfo info = profile.pets.getPet(profile.userData.flm.currentDragon);
            PetTable3.PetRecord record = info.getCurrentRecord();
            if (record == null) {
                record = info.records.get(0);
            }
            final int centerId = record.rewardDrop;
            if (centerNodeId != centerId) {
                centerNodeId = centerId;
                AvatarTable.AvatarInfo hero = profile.resources.get(centerId);
                SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
                AnimationStateData skeletonDef = digest.getAnimationState(hero.skeleton);
                centerSprite.setModel(new Skeleton(skeletonDef.getSkeletonData()));
                centerSprite.setStateMachine(new AnimationState(skeletonDef));
                centerSprite.getStateMachine().setAnimation(0, "move", true)
                        .setTimeScale(2f);
                // The centre sprite's offset is raised 15 px beyond the half-size used for the
                // other two sprites.
                centerSprite.setOffset(hero.width / 2f, hero.height / 2f + 15);
            }
        }

        // layout streak fields
        Rectangle avoidArea = new Rectangle();
        // The band spans the full width and is 200 px tall around the vertical centre, so as long
        // as the screen is wider than 100 px the x 100 test checks only startY. A start inside the
        // band is pushed 100 px away from the centre 60% of the time. With a height of 720 the
        // band is 260–460, so a start at 300 becomes 200 and one at 400 becomes 500.
        avoidArea.setSize(ScreenSize.width, 200);
        avoidArea.setCenter(ScreenSize.width / 2, ScreenSize.height / 2);
        for (int i=0; i<streaks.size; i++) {
            Image streak = streaks.get(i);
            float startX, startY;
            float endX;
            if (!reverse) {
                // On a forward run, a streak starts up to 1300 px past the right edge and ends
                // 300–1600 px beyond the left. Reverse mirrors this, with a 300–1000 px overshoot
                // on the right.
                startX = ScreenSize.width + MathUtils.random(1300);
                startY = MathUtils.random(100, ScreenSize.height - 100);
                endX = -streak.getWidth() - MathUtils.random(300, 1600);
            } else {
                startX = -streak.getWidth() - MathUtils.random(300, 1600);
                startY = MathUtils.random(100, ScreenSize.height - 100);
                endX = ScreenSize.width + streak.getWidth() + MathUtils.random(300, 1000);
            }

            if (avoidArea.contains(100, startY)) {
                if (MathUtils.randomBoolean(0.6f)) {
                    float v = avoidArea.height / 2f * (startY < ScreenSize.height / 2 ? -1 : 1);
                    startY += v;
                }
            }

            // Each loop snaps back to the start, then crosses in 1–2 s. That duration is drawn
            // once, so a streak keeps the same speed for the whole run.
            RepeatAction action = forever(sequence(
                    moveTo(startX, startY),
                    moveTo(endX, startY, MathUtils.random(1f, 2f))
            ));

            streak.setPosition(startX, startY);
            streak.clearActions();
            streak.addAction(action);
        }


        // Models are flipped on forward runs, where everyone travels right to left.
        leftSprite.getModel().setFlipX(!reverse);
        rightSprite.getModel().setFlipX(!reverse);
        centerSprite.getModel().setFlipX(!reverse);

        final float start, end;
        final float start2, middle2;
        final float start3, middle3;
        // On a forward run with width 1280, the hero enters at x 1630, the swordman at 1680 and
        // the dragon at 1730, and all head for x -300.
        if (!reverse) {
            start = ScreenSize.width + 350;
            middle2 = -300;
            start2 = ScreenSize.width + 400;
            start3 = ScreenSize.width + 450;
            end = -300;
            middle3 = -300;
        } else {
            start = -300;
            end = ScreenSize.width + 200;
            start2 = -250;
            start3 = -450;
            middle2 = ScreenSize.width + 200;
            middle3 = ScreenSize.width + 150;
        }

        // The hero and dragon wait 3 s and ease out over 3 s, finishing at 6 s; the swordman waits
        // 2.5 s and moves linearly for 2.5 s, finishing at 5 s. Only the hero's sequence ends with
        // finishTransition and the success sound, so the commit lands at about 6 s.
        leftSprite.clearActions();
        leftSprite.addAction(sequence(
                moveTo(start, centerY),
                delay(3),
                moveTo(end, centerY, 3f, Interpolation.pow2Out),
                run(new Runnable() {
                    @Override
                    public void run() {
                        finishTransition();

                        SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
                        if (sound.isSoundEnabled()) {
                            successSound.play(sound.getSoundVolume());
                        }
                    }
                })
        ));

        rightSprite.clearActions();
        rightSprite.addAction(sequence(
                moveTo(start2, centerY),
                delay(2.5f),
                moveTo(middle2, centerY, 2.5f, Interpolation.linear)
        ));

        centerSprite.clearActions();
        centerSprite.addAction(sequence(
                moveTo(start3, centerY),
                delay(3f),
                moveTo(middle3, centerY, 3f, Interpolation.pow2Out)
        ));

        // The overlay starts fully transparent and fades in over 0.6 s; clearing first drops a
        // fade-out left over from a previous run.
        clearActions();
        getColor().a = 0;
        addAction(fadeIn(0.6f, pow3InInverse));
    }

    /**
     * Only halts the loop music; it does not cancel actions or clear animating.
     */
    public void stop() {
        if (loopMusic != null) {
            loopMusic.stop();
        }
    }
}
