/*
 * Plays a full-screen promotion animation over a dimmed backdrop. The constructor builds every
 * child actor once. Each call to show() loads the current swordman avatar from the save profile,
 * then starts timed glow, sparkle and flash actions. When the flash fully covers the screen, about
 * 3.1 s in, the effects are cleared, `rebirth` is applied to the saved swordman, and the prestige
 * and home dialogs are updated. After the flash fades, a success tip is shown and the game is
 * autosaved. Calling show() again restarts the timeline, because each actor's old actions are
 * cleared first.
 */
package app.endless;

import app.battle.GameUtils;
import app.core.ScreenSize;
import app.data.AvatarTable;
import app.data.UpgradeTable;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.core.ServiceLocator;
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class PrestigeEffect extends WidgetGroup {
    /**
     * Renders the avatar skeleton. show() replaces its model and animation data on every call.
     */
    ShaderActor spine;
    Image glow, rotatedGlow, flash;
    boolean shown;
    /**
     * Six star images. The first three use one drawable and the last three use another. All are
     * centered and start fully transparent.
     */
    Array<Image> sparkles = new Array<>();
    OverlayManager screen;

    public PrestigeEffect(OverlayManager screen) {
        this.screen = screen;
        // The size must be set before buildActors(), because every child is centered from
        // getWidth()/getHeight(). With a zero size, all actors would be placed off-center.
        setSize(ScreenSize.width, ScreenSize.height);
        buildActors();
    }

    /**
     * Stops the endlessly pulsing glows and hides every sparkle. It runs under the opaque flash,
     * so the swap is not seen. The flash itself and the avatar are handled by the caller.
     */
    private void resetEffects() {
        glow.clearActions();
        rotatedGlow.clearActions();
        glow.getColor().a = 0;
        rotatedGlow.getColor().a = 0;
        for (int i = 0; i < sparkles.size; i++) {
            Image image = sparkles.get(i);
            image.clearActions();
            image.getColor().a = 0;
        }
    }

    /**
     * The order of addActor calls sets the draw order: backdrop, avatar, the two glows, the
     * sparkles, and the flash last, so the flash paints over everything.
     */
    private void buildActors() {
        final GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        Image black = new Image(assets.getBlackTexture());
        black.getColor().a = 0.7f;
        black.setFillParent(true);
        addActor(black);

        addActor(spine = new ShaderActor(assets.batchQueue, null, new AnimationState()));

        glow = new Image(skin.getDrawable("fx_promotion02"));
        glow.pack();
        glow.getColor().a = 0;
        // The origin is centered so that the later scaleTo pulses grow from the middle instead of
        // the lower-left corner.
        glow.setOrigin(glow.getWidth() / 2f, glow.getHeight() / 2f);

        rotatedGlow = new Image(skin.getDrawable("fx_promotion02"));
        rotatedGlow.pack();
        rotatedGlow.getColor().a = 0;
        rotatedGlow.setOrigin(rotatedGlow.getWidth() / 2f, rotatedGlow.getHeight() / 2f);
        // The copy is turned 60 degrees, so the two overlapping glows form a denser burst.
        rotatedGlow.setRotation(60);

        glow.setPosition((getWidth() - glow.getWidth()) / 2f, (getHeight() - glow.getHeight()) / 2f);
        rotatedGlow.setPosition((getWidth() - rotatedGlow.getWidth()) / 2f, (getHeight() - rotatedGlow.getHeight()) / 2f);
        addActor(glow);
        addActor(rotatedGlow);

        for (int i = 0; i < 6; i++) {
            Drawable drawable = skin.getDrawable(i < 3 ? "fx_promotion04" : "fx_promotion03");
            Image star = new Image(drawable);
            star.pack();
            star.setPosition((getWidth() - star.getWidth()) / 2f, (getHeight() - star.getHeight()) / 2f);
            star.setOrigin(star.getWidth() / 2f, star.getHeight() / 2f);
            star.getColor().a = 0;
            sparkles.add(star);
            addActor(star);
        }

        // A tiny solid texture stretched by setFillParent is enough for a uniform full-screen
        // flash.
        Pixmap pix = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        pix.setColor(Color.valueOf("fdcb69"));
        pix.fill();
        flash = new Image(new Texture(pix));
        flash.setFillParent(true);
        flash.getColor().a = 0;
        addActor(flash);
    }

    public void show(final boolean visible) {
        shown = visible;
        final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Resolves the avatar in steps: the swordman's current level gives an upgrade level, its
        // rid indexes the avatar info, and the skeleton name from that gives the animation state
        // data.
        UpgradeTable.UpgradeLevel upgradeLevel = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
        AvatarTable.AvatarInfo avatarInfo = profile.resources.get(upgradeLevel.rid);
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(avatarInfo.skeleton);
        // A new Skeleton is built on each call, so no pose carries over from an earlier playback.
        spine.setModel(new Skeleton(skeletonData.getSkeletonData()));
        spine.getStateMachine().setData(skeletonData);
        spine.getStateMachine().setAnimation(0, "idle", true);
        // The offset is half the avatar size, and the position centers the avatar's declared width
        // and height on the screen.
        spine.setOffset(avatarInfo.width / 2f, avatarInfo.height / 2f);
        spine.setPosition((getWidth() - avatarInfo.width) / 2f, (getHeight() - avatarInfo.height) / 2f);
        spine.setVisible(true);
        GameUtils.refreshSwordIcons(spine.getModel());

        // The flash is made invisible at once, so a replay does not begin with the screen already
        // covered.
        flash.getColor().a = 0;
        glow.clearActions();
        rotatedGlow.clearActions();

        // The glow appears at 0.5 s and is fully visible at 0.7 s. After that it pulses forever
        // with a 0.2 s period (0.1 s up to 1.2, 0.1 s back). The rotated glow below starts 0.2 s
        // later with a 0.16 s period, so the two pulses drift out of phase.
        glow.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.delay(0.5f),
                Actions.fadeIn(0.2f),
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.pow2Out),
                        Actions.scaleTo(1, 1, 0.1f, Interpolation.pow2Out)
                ))
        ));

        rotatedGlow.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.delay(0.7f),
                Actions.fadeIn(0.2f),
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.08f, Interpolation.pow2Out),
                        Actions.scaleTo(1, 1, 0.08f, Interpolation.pow2Out)
                ))
        ));

        for (int i = 0; i < sparkles.size; i++) {
            Image image = sparkles.get(i);
            image.clearActions();
            image.getColor().a = 0;
            // The final scale is random in 3 to 4. The sparkle grows to it over 0.5 s while fading
            // out.
            float scale = MathUtils.random(3f, 4f);
            // Sparkle i starts at 1 + 0.2i seconds, so from 1.0 s to 2.0 s. It snaps to scale 3
            // and a random angle, then in parallel fades to a random alpha (0.2 s), shrinks to 1.4
            // (0.3 s) and spins 180 to 360 degrees (1 s). For the last sparkle, the spin ends at
            // 3.0 s and the fade-out would end at 4.0 s, but resetEffects at 3.1 s cuts it off.
            image.addAction(Actions.sequence(
                    Actions.delay(i * 0.2f + 1),
                    Actions.scaleTo(3, 3),
                    Actions.rotateTo(MathUtils.random(360)),
                    Actions.parallel(
                            Actions.alpha(MathUtils.random(0.5f, 1), 0.2f),
                            Actions.scaleTo(1.4f, 1.4f, 0.3f, Interpolation.pow2Out),
                            Actions.rotateBy(MathUtils.random(180, 360), 1)
                    ),
                    Actions.scaleTo(scale, scale, 0.5f),
                    Actions.fadeOut(0.5f)
            ));
        }

        // The flash covers the screen while the state behind it is swapped, then fades out
        flash.clearActions();
        // Timeline: the delay ends at 2.5 s and the flash is opaque at 3.1 s, when the first
        // runnable fires. The flash is gone at 3.5 s, when the second runnable fires.
        flash.addAction(Actions.sequence(
                Actions.delay(2.5f),
                Actions.fadeIn(0.6f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        resetEffects();
                        // Passes show()'s argument through to the save data while the screen is
                        // hidden.
                        ServiceLocator.get().getInstance(SaveProfile.class).userData.swman.rebirth(visible);
                        spine.setVisible(false);
                        // Either dialog reference may be null, so each one is checked before use.
                        if (screen.getScreen().getDialogRouter().prestigeDialog != null) {
                            screen.getScreen().getDialogRouter().prestigeDialog.hide();
                        }
                        if (screen.getScreen().getDialogRouter().homeDialog != null) {
                            screen.getScreen().getDialogRouter().homeDialog.refreshAll();
                        }
                    }
                }),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screen.hideWarning();
                        screen.showTextColored(GameUtils.getText("tip_prestige_success"), Color.YELLOW);
                        // Saving runs last, after rebirth has already changed the save data.
                        screen.getScreen().getGameState().autoSave();
                    }
                })
        ));
    }
}
