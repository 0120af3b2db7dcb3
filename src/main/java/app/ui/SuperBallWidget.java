/*
 * Acts as a press-and-hold orb button with a Spine skeleton that idles, and plays a charge
 * animation while held. A tap runs onActivate, which either offers to unlock the feature for a
 * fixed cost through a confirm dialog or opens the orb overlay. A long press, when the profile has
 * power, starts a charge that recomputes a growing score each frame and dispatches it to the
 * entity world until release. Pressing scales the widget down around its center, and
 * setConnectMode switches drawing to a grayscale shader.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.dialog.GameScreen;
import app.game3.SuperOrbResolver;
import app.hit.Hittable;
import app.shader.Shaders;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class SuperBallWidget extends Table implements Hittable {

    ShaderActor actor;
    boolean shaderEnabled;

    GameScreen dialog;
    /**
     * While true, act grows chargeSeconds and chargeScore every frame; startCharge and stopCharge
     * switch the animation and post the events around a charge.
     */
    boolean charging;
    float chargeSeconds;
    long chargeScore;

    public SuperBallWidget (GameScreen dialog) {
        this.dialog = dialog;
        setup();
    }

    private void setup() {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        setBackground(gameAssets.getSkin().getDrawable("orb_skill_bg"));

        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("super_ball");
        AnimationState stateMachine = new AnimationState(skeletonData);
        stateMachine.setAnimation(0, "idle", true);
        actor = new ShaderActor(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), stateMachine);
        add(actor).expand().center();

        UiUtils.registerHittable(this);

        // In debug mode a plain click also calls onActivate.
        if (GameConfig.debugMode) {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onActivate();
                }
            });
        }

        addListener(new ActorGestureListener() {

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // Charging needs the feature unlocked and nonzero power; returning true marks the
                // long press as handled, so the release does not also count as a tap.
                if (!profile.userData.hasNoDragonPower() && profile.userData.getDragonPower() != 0) {
                    startCharge();
                    return true;
                }
                return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onActivate();
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Transform must be on for the scale to show when drawn; touchUp turns it off
                // again after restoring the scale.
                setTransform(true);
                charging = false;
                SuperBallWidget.this.setOrigin(SuperBallWidget.this.getWidth() / 2, SuperBallWidget.this.getHeight() / 2);
                SuperBallWidget.this.setScale(0.9f);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                SuperBallWidget.this.setScale(1f);
                SuperBallWidget.this.setTransform(false);
                stopCharge();
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (charging) {
            // Charge time is capped at 30 seconds and the score is 1.7 raised to it, truncated and
            // at least 1: 0.5 seconds gives 1, 2 seconds gives 2, 5 seconds gives 14.
            chargeSeconds = Math.min(30, chargeSeconds + delta);
            chargeScore = Math.max(1, (long) Math.pow(1.7f, chargeSeconds));

            MessageEvent msg = MessageEvent.create(57);
            msg.time = chargeScore;
            dialog.getGame().getApp().getSceneManager().entityWorld.dispatchEvent(msg);
            dialog.refreshRewardBanner();
        }
    }

    @Override
    public boolean handleInput (InputEvent event, int buttonIndex) {
        return false;
    }

    @Override
    public Rectangle getHitArea () {
        return UiUtils.getBounds(this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shaderEnabled) {
            batch.setShader(Shaders.grayscale);
            super.draw(batch, parentAlpha);
            // Resetting to null restores the batch's default shader, so later actors draw
            // normally.
            batch.setShader(null);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    protected void onActivate () {
        ProtectedInt cost = new ProtectedInt(500);
        final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        ServiceLocator.get().getInstance(SoundManager.class).playClick();

        if (profile.userData.hasNoDragonPower()) {
            dialog.getGame().showConfirm(GameUtils.formatText("tip_unlock_super_dragonball",
                cost.get()), new Runnable() {
                @Override
                public void run () {
                    // Spending happens only after the user confirms; on success the panels
                    // refresh, one power is added and the events are posted, and on failure a
                    // shortage dialog is shown.
                    if (profile.userData.spendItem(cost.get(), 12)) {
                        dialog.refreshRewardPanel();
                        dialog.refreshAll();

                        profile.userData.addDragonPower(1);
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_unlock_super_orb.mp3");
                    } else {
                        dialog.getGame().showDiamondShortage();
                    }
                }
            });
        } else {
            GameGlobals.overlayActor = this;
            dialog.getGame().showSuperOrb();
        }
    }

    public void setConnectMode (boolean enabled) {
        this.shaderEnabled = enabled;
    }

    public void startCharge () {
        // Calls while already charging are ignored, so the timer and score are not reset
        // mid-charge.
        if (charging) return;

        charging = true;
        chargeSeconds = 0;
        chargeScore = 1;
        actor.getStateMachine().setAnimation(0, "charge", true);

        ServiceLocator.get().getInstance(SuperOrbResolver.class).forgeQuantity.set(0);
        ServiceLocator.get().getInstance(EventBus.class).post(1047, null);
    }

    public void stopCharge () {
        // Acts only while charging, so the touchUp after a plain tap posts no stop event.
        if (charging) {
            charging = false;
            actor.getStateMachine().setAnimation(0, "idle", true);
            ServiceLocator.get().getInstance(EventBus.class).post(1048, null);
        }
    }

}
