/*
 * Plays a promotion effect over a dimmed screen, then resets the game. buildLayout creates every
 * actor once and leaves them transparent. playIntro loads the skeleton for the hero level that
 * matches the user's energy, shows it idling, and schedules two pulsing flashes, six staggered
 * sparkles and a full-screen color fade. When the fade is opaque, at 3.1 seconds, the effects are
 * cleared, the user data is reset, the creature is hidden and the popup menu is shown. The fade
 * then clears and the popup menu is refreshed.
 */
package app.endless;

import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.host.MainScreen;
import app.core.ScreenSize;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

public class PromotionView extends WidgetGroup
{
    ShaderActor dragon;
    Image flashA;
    Image flashB;
    Array<Image> sparkles = new Array<>();
    Image whiteFlash;

    OverlayManager game;
    
    public PromotionView(OverlayManager overlayManager)
    {
        this.game = overlayManager;
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }
    
    /**
     * Stops every flash and sparkle action, including their endless pulses, and makes them
     * transparent; whiteFlash and the creature are left to the caller.
     */
    private void resetEffects()
    {
        flashA.clearActions();
        flashB.clearActions();
        flashA.getColor().a = 0f;
        flashB.getColor().a = 0f;

        for (int i = 0; i < sparkles.size; i++) {
            Image s = sparkles.get(i);
            s.clearActions();
            s.getColor().a = 0f;
        }

    }

    private void buildLayout()
    {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        
        // ----- ghost/modal layer
        Image ghost = new Image(assets.getBlackTexture());
        ghost.getColor().a = 0.7f;
        ghost.setFillParent(true);
        addActor(ghost);

        // Starts with no skeleton and an AnimationState without data; playIntro sets both before
        // any animation is chosen.
        dragon = new ShaderActor(assets.batchQueue, null, new AnimationState());
        addActor(dragon);

        flashA = new Image(skin.getDrawable("fx_promotion02"));
        flashA.pack();
        flashA.getColor().a = 0f;
        flashA.setOrigin(flashA.getWidth() / 2f, flashA.getHeight() / 2f);
        flashB = new Image(skin.getDrawable("fx_promotion02"));
        flashB.pack();
        flashB.getColor().a = 0f;
        flashB.setOrigin(flashB.getWidth() / 2f, flashB.getHeight() / 2f);
        // Rotated 60 degrees against flashA, so the two copies of the same drawable overlap at an
        // angle.
        flashB.setRotation(60f);

        flashA.setPosition((getWidth() - flashA.getWidth()) / 2f, (getHeight() - flashA.getHeight()) / 2f);
        flashB.setPosition((getWidth() - flashB.getWidth()) / 2f, (getHeight() - flashB.getHeight()) / 2f);
        
        addActor(flashA);
        addActor(flashB);

        // sparkle effects
        for (int i = 0; i < 6; i++) {
            // Indices 0 to 2 use fx_promotion04 and 3 to 5 use fx_promotion03; each is centred
            // with a centre origin, so scaling and rotation stay in place.
            Image s = new Image(skin.getDrawable(i < 3 ? "fx_promotion04" : "fx_promotion03"));
            s.pack();
            s.setPosition((getWidth() - s.getWidth()) / 2f, (getHeight() - s.getHeight()) / 2f);
            s.setOrigin(s.getWidth() / 2f, s.getHeight() / 2f);
            s.getColor().a = 0f;
            sparkles.add(s);
            addActor(s);
        }

        // A 4×4 pixmap filled with one color and stretched over the whole view gives a solid
        // full-screen fade layer.
        Pixmap shine1x1 = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        
        shine1x1.setColor(Color.valueOf("fdcb69"));
        shine1x1.fill();
        whiteFlash = new Image(new Texture(shine1x1));
        whiteFlash.setFillParent(true);
        whiteFlash.getColor().a = 0f;
        addActor(whiteFlash);
    }

    public void playIntro()
    {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The user's energy selects the hero level, whose resId picks the avatar and its skeleton
        // name.
        PetTable.PetLevel ref = profile.heroes.getLevel(profile.userData.getEnergy());
        AvatarTable.AvatarInfo avatar = profile.resources.get(ref.resId);

        SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
        AnimationStateData skeletonData = registry.getAnimationState(avatar.skeleton);
        dragon.setModel(new Skeleton(skeletonData.getSkeletonData()));
        // The state needs its data before setAnimation can find "idle" by name.
        dragon.getStateMachine().setData(skeletonData);

        dragon.getStateMachine().setAnimation(0, "idle", true);
        // The offset is half the avatar size, and the position centres the avatar's box in the
        // view.
        dragon.setOffset(avatar.width / 2f, avatar.height / 2f);
        dragon.setPosition((getWidth() - avatar.width) / 2, (getHeight() - avatar.height) / 2);
        dragon.setVisible(true);

        whiteFlash.getColor().a = 0f;

        flashA.clearActions();
        flashB.clearActions();

        // flashA appears after 0.5 s and pulses between scale 1.2 and 1.0 every 0.2 s; flashB
        // starts 0.2 s later with a 0.16 s pulse. Both repeat until resetEffects clears them.
        flashA.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.pow2Out), Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.pow2Out)))));
        flashB.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(0.7f), Actions.fadeIn(0.2f), Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.08f, Interpolation.pow2Out), Actions.scaleTo(1.0f, 1.0f, 0.08f, Interpolation.pow2Out)))));

        for (int i = 0; i < sparkles.size; i++) {
            Image s = sparkles.get(i);
            s.clearActions();;
            s.getColor().a = 0f;

            float toScale = MathUtils.random(3.0f, 4.0f);
            // Sparkle i waits 1.0 + 0.2·i seconds and snaps to scale 3 at a random angle. Over the
            // next second it fades to a random alpha, shrinks to 1.4 and spins 180 to 360 degrees,
            // then grows to 3–4 and fades out over one more second. Sparkle 0 ends at 3.0 s; the
            // others are still running at 3.1 s, when resetEffects cuts them off.
            s.addAction(Actions.sequence(
                    Actions.delay(1.0f + i * 0.2f),
                    Actions.scaleTo(3.0f, 3.0f),
                    Actions.rotateTo(MathUtils.random(360)),
                    Actions.parallel(
                            Actions.alpha(MathUtils.random(0.5f, 1.0f), 0.2f),
                            Actions.scaleTo(1.4f, 1.4f, 0.3f, Interpolation.pow2Out),
                            Actions.rotateBy(MathUtils.random(180, 360), 1.0f)
                            ),
                    Actions.scaleTo(toScale, toScale, 0.5f),
                    Actions.fadeOut(0.5f)));
        }

        whiteFlash.clearActions();
        // The layer is fully opaque at 3.1 s (the 2.5 s delay plus the 0.6 s fade) and covers the
        // reset and menu change, then fades out over 0.4 s before the final refresh.
        whiteFlash.addAction(Actions.sequence(
                Actions.delay(2.5f),
                Actions.fadeIn(0.6f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        resetEffects();
                        ServiceLocator.get().getInstance(SaveProfile.class).userData.resetGame();
                        dragon.setVisible(false);
                        // The menu is shown only when a popup screen exists.
                        MainScreen menu = game.getScreen().getPopupScreen();
                        if(menu != null) {
                            menu.getMenu().show();
                        }
                    }
                }),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.hideHintBubble();
                        game.getScreen().getPopupScreen().refreshMenu();
                    }
                })));
    }
}
