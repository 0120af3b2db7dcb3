/*
 * Shows a modal egg-hatching sequence over a dimmed screen. setEgg must run before the view is
 * shown: it resets the timers, swaps in the egg drawable and restarts the glow, the crack
 * animation and the creature skeleton. act then rocks the egg and the crack overlay together and
 * plays a cracking sound each second. After three seconds it hides both and reveals the creature
 * with a single incubate sound. A tap on the dimmer, glow, click area, egg or crack overlay calls
 * hide once more than four seconds have passed or a pending count is positive; hide fades the view
 * out, removes it and usually posts event 1033.
 */
package app.endless;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.data.PetTable3;
import app.game2.AnimationCache;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.ModeFlags;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.core.ScreenSize;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

public class EggHatchView extends WidgetGroup implements KeyHandler
{
    PetTable3.PetInfo eggData;
    Image eggImage;
    Table crackTable;
    AnimatedImage crackDrawable;
    Image glowImage;
    ShaderActor dragonActor;
    /**
     * Seconds since setEgg; drives the wobble, the three-second reveal and the four-second tap
     * gate.
     */
    float elapsed;
    float wobblePhase;
    /**
     * Counts up to one second between cracking sounds; unlike elapsed, setEgg does not zero it.
     */
    float crackTimer;
    /**
     * True while the fade-out started by hide is running, so repeated taps cannot queue a second
     * fade and removal.
     */
    boolean hiding;

    OverlayManager game;
    
    public EggHatchView(OverlayManager overlayManager)
    {
        this.game = overlayManager;
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }
    
    private void buildLayout()
    {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        AnimationCache animations = ServiceLocator.get().getInstance(AnimationCache.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        float w = getWidth();
        float h = getHeight();

        // ----- ghost/modal layer
        Image ghost = new Image(assets.getBlackTexture());
        // 80% opaque black over the whole view; it also carries the tap listener, so a tap
        // anywhere can close the view.
        ghost.getColor().a = 0.8f;
        ghost.setFillParent(true);
        ghost.addListener(tapListener);
        addActor(ghost);

        // ----- glow effect
        glowImage = new Image(assets.loadTexture("textures/light_bg.png"));
        glowImage.pack();
        glowImage.setOrigin(glowImage.getWidth() / 2f, glowImage.getHeight() / 2f);
        glowImage.addListener(tapListener);
        glowImage.setPosition((w - glowImage.getWidth()) / 2f, (h - glowImage.getHeight()) / 2f);
        glowImage.addListener(tapListener);
        addActor(glowImage);

        // Covers exactly the glow's bounds with the same tap listener, so taps over the glow area
        // reach hide.
        ImageWidget fullClickArea = new ImageWidget();
        fullClickArea.setSize(glowImage.getWidth(), glowImage.getHeight());
        fullClickArea.setPosition(glowImage.getX(), glowImage.getY());
        fullClickArea.addListener(tapListener);
        addActor(fullClickArea);

        // ----- egg image
        eggImage = new Image(skin.getDrawable("egg_billy"), Scaling.fit);
        eggImage.setSize(256, 256);
        eggImage.addListener(tapListener);
        // The origin at the bottom centre makes the wobble pivot on the egg's base; the crack
        // overlay uses the same origin and position, so both rock as one.
        eggImage.setOrigin(eggImage.getWidth() / 2f, 0f);
        eggImage.setPosition((w - eggImage.getWidth()) / 2f,(h - eggImage.getHeight()) / 2f + 20);
        addActor(eggImage);

        // ----- crack animation
        crackTable = new Table();
        crackDrawable = new AnimatedImage(new AnimatedDrawable(animations.buildAnimation(profile.spriteRes.getAnimation("egg_crack"))), Scaling.fit);
        crackTable.add(crackDrawable).size(256);
        crackTable.setSize(256, 256);
        // A Table applies its rotation to its children only with transform on; without it the
        // crack overlay would not rock with the egg.
        crackTable.setTransform(true);
        crackTable.setOrigin(crackTable.getWidth() / 2f, 0f);
        crackTable.addListener(tapListener);
        crackTable.setPosition(eggImage.getX(), eggImage.getY());
        addActor(crackTable);

        // ----- hatch dragon (ShaderActor)
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("red_fire_dragon");
        // Built from a fixed skeleton and kept hidden; setEgg replaces its model and state with
        // the creature for the egg being hatched.
        dragonActor = new ShaderActor(assets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        dragonActor.setVisible(false);
        dragonActor.setSize(256, 256);
        dragonActor.setPosition((w - dragonActor.getWidth()) / 2f, (h - dragonActor.getHeight()) / 2f + 50);
        // Added last, so it draws above the egg, the crack overlay and the glow.
        addActor(dragonActor);
    }
    
    @Override
    public void act(float delta)
    {
        super.act(delta);
        elapsed += delta;
        wobblePhase += 4f * delta;
        crackTimer += delta;

        // wobblePhase grows at 4 per second, so after setEgg the argument is elapsed·(3π+4) and
        // the angle stays within ±10 degrees; at elapsed 0.5 it is sin(6.71)·10, about 4.2
        // degrees.
        float angle = MathUtils.sin(elapsed * MathUtils.PI * 3f + wobblePhase) * 10f;
        eggImage.setRotation(angle);
        crackTable.setRotation(angle);

        if (elapsed > 3f)
        {
            // Once the creature is shown, every later frame stops here, so the swap and the
            // incubate sound happen once; the rotation above keeps running on the hidden egg.
            if (dragonActor.isVisible()) return;
            dragonActor.setVisible(true);
            eggImage.setVisible(false);
            crackTable.setVisible(false);

            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_egg_incubate.mp3");
        }
        else if (crackTimer > 1f)
        {
            crackTimer = 0;
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_egg_cracking.mp3");
        }
    }

    public void setEgg(PetTable3.PetInfo egg)
    {
        wobblePhase = 0;
        elapsed = 0;
        eggData = egg;
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        
        // Restores full opacity, because hide leaves the view faded to zero alpha.
        getColor().a = 1f;
        eggImage.setDrawable(skin.getDrawable(egg.egg));
        eggImage.setRotation(0);
        eggImage.setVisible(true);
        crackTable.setRotation(0);
        crackTable.setVisible(true);
        crackDrawable.getDrawable().resetTime();

        // glow actions
        glowImage.clearActions();
        Action rotateAction = Actions.forever(Actions.rotateBy(-60f, 1f));
        Action scaleAction = Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swing);
        // The glow snaps to zero scale, swings up to full size over half a second, then turns 60
        // degrees per second clockwise without end.
        glowImage.addAction(Actions.sequence(Actions.scaleTo(0f, 0f), scaleAction, rotateAction));

        // The creature comes from the reward drop of the egg's first record, so an egg needs at
        // least one record; that id is looked up in the profile's resources to get the skeleton
        // name.
        AvatarTable.AvatarInfo skeletonRes = ServiceLocator.get().getInstance(SaveProfile.class).resources.get(egg.records.get(0).rewardDrop);
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(skeletonRes.skeleton);
        AnimationState stateMachine = new AnimationState(skeletonData);
        stateMachine.setAnimation(0, "move", true);
        Skeleton model = new Skeleton(skeletonData.getSkeletonData());
        // The "move" loop plays at double speed; the offset of 128,128 is half of the 256 actor
        // size.
        stateMachine.setTimeScale(2f);
        dragonActor.setStateMachine(stateMachine);
        dragonActor.setModel(model);
        dragonActor.setOffset(128f, 128f);
        dragonActor.setVisible(false);

        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_egg_cracking.mp3");
    }
    
    ClickListener tapListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            // Taps do nothing during the first four seconds unless the profile's pending count is
            // positive, so the reveal at three seconds is normally seen first.
            if(elapsed > 4f || profile.userData.getPendingCount() > 0)
            {
                hide();
            }
        }
    };

    public void hide()
    {
        if(hiding) return;
        hiding = true;
        
        // Clears any earlier actions on the view before starting the half-second fade and removal.
        this.clearActions();
        
        addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.pow2In), Actions.run(new Runnable(){

            @Override
            public void run()
            {
                hiding = false;
                EggHatchView.this.remove();

                // Stays null unless the mode-2 path for egg id 3 finds an empty road slot in debug
                // mode; otherwise event 1033 is posted with null.
                Actor actor = null;
                if (ModeFlags.isMode(2))
                {
                    if (eggData.id == 3)
                    {
                        Rectangle helpBounds = game.getScreen().getDialogRouter().homeDialog.getFirstEmptyRoadBounds();
                        // With no empty road, the mode is cleared, flag 32 is added and no event
                        // is posted.
                        if (helpBounds == null)
                        {
                            ModeFlags.clearMode();
                            ModeFlags.addFlag(32);
                            return;
                        }
                        game.showBoxInRect(helpBounds, true);
                        // the help event is only sent in debug mode on this path
                        if (!GameConfig.debugMode) return;
                        actor = game.getScreen().getDialogRouter().homeDialog.getFirstEmptyRoadSlot();
                    }
                }

                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                eventBus.post(1033, actor);
            }
        })));
    }
}
