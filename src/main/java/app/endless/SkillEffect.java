/*
 * Plays a short full-screen skill cutscene between two Spine characters, joined by animated beams
 * and, for some skill types, a bolt or bullet-storm image. The hero sprite is built from the pet
 * level or the equipped dress, and the swordman sprite from the swordman upgrade level. The
 * constructor builds the sprites, backdrop and beams once. Each playSkill call rebuilds a skeleton
 * only when its resource id changed, arranges the actors by skill type, resets the timer and
 * pauses the owner's scene manager. act counts elapsed time; once it passes the skill's duration,
 * clearEffect resumes the scene manager, detaches this group and posts a message event carrying
 * the finished skill.
 */
package app.endless;

import app.ui.ShaderActor;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.ui.effects.AnimatedLine;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.data.AttackSkillTable;
import app.data.AvatarTable;
import app.data.PetTable;
import app.data.UpgradeTable;
import app.core.ScreenSize;
import app.game2.AnimationCache;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.host.MainScreen2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class SkillEffect extends WidgetGroup {
    MainScreen2 owner;
    ShaderActor startSprite, endSprite;
    AnimatedImage bolt;
    Image overlay;
    /**
     * Resource ids the two sprites' skeletons were built from; playSkill compares against them so
     * a skeleton is rebuilt only when the dress, pet level or swordman level points to a different
     * resource.
     */
    int startNodeId, endNodeId;

    /**
     * Seconds since the last playSkill call, and the length set by the skill type; act ends the
     * effect once elapsed exceeds duration.
     */
    float elapsed, duration;
    /**
     * While true the timer alone never ends the effect; it then ends only when the swordman's
     * animation fires an event whose int value is 1.
     */
    boolean holding;
    /**
     * Skill currently shown; non-null means the scene manager was paused and a completion event is
     * still owed, so clearEffect does that work only once per skill.
     */
    AttackSkillTable.AttackSkillInfo pendingEffect;
    AnimatedLine leftBeam, rightBeam;
    /**
     * Only the event callback has a body; the other callbacks are left empty.
     */
    AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateListener() {
        @Override
        public void start(AnimationState.TrackEntry entry) {

        }

        @Override
        public void interrupt(AnimationState.TrackEntry entry) {

        }

        @Override
        public void end(AnimationState.TrackEntry entry) {

        }

        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            if (holding && event.getInt() == 1) {
                onAnimationComplete();
            }
        }

        @Override
        public void dispose(AnimationState.TrackEntry entry) {

        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {

        }
    };

    public SkillEffect(MainScreen2 owner) {
        this.owner = owner;

        setSize(ScreenSize.width, ScreenSize.height);

        buildLayout();
    }

    /**
     * The resume, self-removal and type 70 message event with the skill as source run only while a
     * skill is pending. pendingEffect is then nulled, so repeated calls from act after the
     * duration only detach the bolt and overlay again.
     */
    private void clearEffect() {
        if (pendingEffect != null) {
            owner.getContext().getSceneManager().resume();
            remove();
            MessageEvent e = MessageEvent.create(70);
            e.source = pendingEffect;
            owner.getContext().getSceneManager().addListener(e);
            pendingEffect = null;
        }
        if (bolt != null) {
            bolt.remove();
        }
        if (overlay != null) {
            overlay.remove();
        }
    }

    private void onAnimationComplete() {
        clearEffect();
    }

    /**
     * Child order sets draw order: the 0.9-alpha black backdrop first, then both beams, then the
     * two sprites. A bolt added later in playSkill draws above all of them.
     */
    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        UpgradeTable.UpgradeLevel power = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());

        // setup heroes
        SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        TextureAtlas atlas = assets.loadAtlas("pack/fxv4.atlas");

        startNodeId = petLevel.resId;
        endNodeId = power.rid;
        AvatarTable.AvatarInfo node = profile.resources.get(startNodeId);
        AnimationStateData skeleton1 = digest.getAnimationState(node.skeleton);
        AvatarTable.AvatarInfo node2 = profile.resources.get(power.rid);
        AnimationStateData skeleton2 = digest.getAnimationState(node2.skeleton);

        startSprite = new ShaderActor(assets.batchQueue,
                new Skeleton(skeleton1.getSkeletonData()),
                new AnimationState(skeleton1));
        endSprite = new ShaderActor(assets.batchQueue,
                new Skeleton(skeleton2.getSkeletonData()),
                new AnimationState(skeleton2));
        // The listener goes on the swordman's animation state only, so only its animation events
        // can end a held effect.
        endSprite.getStateMachine().addListener(animListener);
        startSprite.getStateMachine().setAnimation(0, "prepare", true);

        GameUtils.refreshWeaponIcons(startSprite.getModel());
        GameUtils.refreshSwordIcons(endSprite.getModel());

        // background
        Image background = new Image(assets.getSkin().getDrawable("color_black"));
        background.setFillParent(true);
        background.getColor().a = 0.9f;
        addActor(background);

        // Both beams are built from one Animation of the "two_punch_connect" regions at 0.1 s per
        // frame, looping.
        Animation beamAnimation = new Animation(0.1f, atlas.findRegions("two_punch_connect"), Animation.PlayMode.LOOP);
        leftBeam = new AnimatedLine(new AnimatedDrawable(beamAnimation), 90);
        rightBeam = new AnimatedLine(new AnimatedDrawable(beamAnimation), 90);
        addActor(leftBeam);
        addActor(rightBeam);

        addActor(startSprite);
        addActor(endSprite);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

        // Without holding, the effect ends on the first frame after duration. With duration 1 at
        // about 60 fps, this is roughly the 61st frame after playSkill.
        if (elapsed > duration) {
            if (!holding) {
                clearEffect();
            }
        }
    }

    /**
     * x1, y1 place the hero and x2, y2 the swordman. An unknown skill id leaves pendingEffect null
     * and returns before anything is paused or positioned, so there is nothing to resume later.
     */
    public void playSkill(float x1, float y1, float x2, float y2, int skillId) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        UpgradeTable.UpgradeLevel swman = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());

        pendingEffect = profile.attackSkills.get(skillId);
        if (pendingEffect == null) {
            return;
        }

        // By default the beam runs straight from hero to swordman; types 3001 and 3002 redirect it
        // to the bolt, and 3003 hides it.
        leftBeam.setVisible(true);
        leftBeam.setLine(x1, y1, x2, y2);

        // swap skeletons when the hero or swordman resource changed
        int rid = profile.userData.dressId != 0 ? profile.dresses.get(profile.userData.dressId).resId : petLevel.resId;
        // A non-zero dressId overrides the pet level's resource for the hero. A rebuild gives a
        // fresh Skeleton and AnimationState, so the weapon icons are reapplied to the new model.
        if (startNodeId != rid) {
            AvatarTable.AvatarInfo hero = profile.resources.get(rid);
            SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonDef = digest.getAnimationState(hero.skeleton);
            startSprite.setModel(new Skeleton(skeletonDef.getSkeletonData()));
            startSprite.setStateMachine(new AnimationState(skeletonDef));
            startNodeId = rid;

            GameUtils.refreshWeaponIcons(startSprite.getModel());
        }

        if (endNodeId != swman.rid) {
            AvatarTable.AvatarInfo hero = profile.resources.get(swman.rid);
            SkeletonRegistry digest = ServiceLocator.get().getInstance(SkeletonRegistry.class);
            AnimationStateData skeletonDef = digest.getAnimationState(hero.skeleton);
            endSprite.setModel(new Skeleton(skeletonDef.getSkeletonData()));
            endSprite.setStateMachine(new AnimationState(skeletonDef));
            endNodeId = swman.rid;

            GameUtils.refreshSwordIcons(endSprite.getModel());
        }

        // Each handled type sets holding and duration itself. The default branch keeps the
        // previous skill's values; on a first call duration is still 0, so the effect ends on the
        // next act.
        switch (pendingEffect.type) {
            case 3001: {
                endSprite.getStateMachine().setAnimation(0, "skill", false);

                AnimationCache animationCache = ServiceLocator.get().getInstance(AnimationCache.class);
                // The bolt gets 200 by 252 only when first created here; a bolt already created by
                // another type keeps its current size.
                if (bolt == null) {
                    GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
                    bolt = new AnimatedImage(new AnimatedDrawable(animationCache.getAnimation("bolt_yellow")));
                    bolt.setSize(200, 252);
                    bolt.setOrigin(Align.center);
                    addActor(bolt);
                }
                if (!bolt.hasParent()) {
                    addActor(bolt);
                }
                bolt.getDrawable().setAnimation(animationCache.getAnimation("bolt_yellow"));
                // The bolt is centred horizontally against the top edge. In a 1280 by 720 group it
                // sits at (540, 468), so both beams meet at (640, 618), 150 px above its bottom.
                bolt.setPosition((getWidth() - bolt.getWidth()) / 2f, getHeight() - bolt.getHeight() - 0);
                float middleX = bolt.getX() + bolt.getWidth() / 2f;
                float middleY = bolt.getY() + 150;
                leftBeam.setVisible(true);
                rightBeam.setVisible(true);
                leftBeam.setLine(x1, y1, middleX, middleY);
                rightBeam.setLine(x2, y2, middleX, middleY);

                holding = false;
                duration = 1;

                break;
            }
            case 3002: {
                AnimationCache animationCache = ServiceLocator.get().getInstance(AnimationCache.class);
                holding = false;
                duration = 1;

                endSprite.getStateMachine().setAnimation(0, "prepare", true);

                if (bolt == null) {
                    // For 3002, pack resets the bolt to its preferred size on every call, and
                    // middleY follows from that width: a 200 px wide bolt at the bottom edge puts
                    // the meeting point at y 130.
                    bolt = new AnimatedImage(new AnimatedDrawable(animationCache.getAnimation("bolt_yellow")), Scaling.fill);
                }
                bolt.pack();
                bolt.getDrawable().setAnimation(animationCache.getAnimation("bolt_yellow"));
                bolt.setPosition((getWidth() - bolt.getWidth()) / 2f, 0);
                if (!bolt.hasParent()) {
                    addActor(bolt);
                }
                float middleX = bolt.getX() + bolt.getWidth() / 2f;
                float middleY = bolt.getY() + bolt.getWidth() * 0.65f;
                leftBeam.setVisible(true);
                rightBeam.setVisible(true);
                leftBeam.setLine(x1, y1, middleX, middleY);
                rightBeam.setLine(x2, y2, middleX, middleY);

                // The swordman model is flipped only when it stands to the right of the bolt's
                // centre.
                endSprite.getModel().setFlipX(x2 > middleX);

                break;
            }
            case 3003: {
                AnimationCache animationCache = ServiceLocator.get().getInstance(AnimationCache.class);
                holding = false;
                duration = 0.5f;

                GameWorld.mainAtlas.findEntity("tg_swordman");

                endSprite.getStateMachine().setAnimation(0, "attack_rush", false);
                endSprite.getModel().setFlipX(false);

                if (bolt == null) {
                    Animation<TextureRegion> animation = animationCache.getAnimation("bullet_storm");
                    bolt = new AnimatedImage(new AnimatedDrawable(animation), Scaling.fit);
                }
                bolt.getDrawable().setAnimation(animationCache.getAnimation("bullet_storm"));
                if (!bolt.hasParent()) {
                    addActor(bolt);
                }
                leftBeam.setVisible(false);
                rightBeam.setVisible(false);
                bolt.setSize(220, 214);
                bolt.clearActions();
                // The storm starts vertically centred on the hero (214 px tall, so 107 px below
                // y1) and slides to x 1200 in 0.5 s, matching the duration. clearActions drops any
                // slide still running from an earlier call.
                bolt.setPosition(x1, y1 - bolt.getHeight() / 2f);
                bolt.addAction(Actions.moveTo(1200, bolt.getY(), 0.5f, Interpolation.pow2Out));

                endSprite.getModel().setFlipX(true);
                // The moveTo records its start on the next act, so the swordman dashes from (x2,
                // y2), set after the switch, to x -100 over 0.5 s.
                endSprite.addAction(Actions.moveTo(-100, y2, 0.5f, Interpolation.pow2Out));

                SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
                soundManager.playSound("swordman_twopunch_storm.mp3");

                break;
            }
            case 3004: {
                holding = false;
                duration = 0.5f;
                endSprite.getStateMachine().setAnimation(0, "skill", true);
                startSprite.getStateMachine().setAnimation(0, "prepare", true);
                // Only the direct hero-to-swordman beam shows, with the swordman looping "skill".
                leftBeam.setVisible(true);
                rightBeam.setVisible(false);
                leftBeam.setLine(x1, y1, x2, y2);
                break;
            }
            default:
                break;
        }

        // The sprites are placed after the switch, so the per-type code above cannot rely on their
        // new positions.
        startSprite.setPosition(x1, y1);
        endSprite.setPosition(x2, y2);
        elapsed = 0;

        // The scene manager is paused here and resumed only in clearEffect, which needs
        // pendingEffect to be non-null.
        owner.getContext().getSceneManager().pause();
    }

}
