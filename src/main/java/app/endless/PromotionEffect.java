/*
 * Plays a full-screen promotion animation over a dimmed backdrop, showing the current hero's
 * skeleton in its idle loop with pulsing rings and flying sparks, and ends with a warm colour
 * flash. The constructor builds every actor once and leaves the effect layers at alpha zero.
 * playEffect loads the hero model, clears old actions and schedules fresh ones on each layer. When
 * the flash is fully opaque, a callback resets the rings and sparks, finishes the battle round in
 * the save data, hides the hero and the prestige panel, and refreshes the home dialog. After the
 * flash fades, a second callback hides loading and shows a success message.
 */
package app.endless;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.PetTable;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.game2.ModeFlags;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.ui.HeroInfoPanel;
import app.ui.ShaderActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

/**
 * Draw order follows the order of addActor calls, so the flash layer added last covers the hero,
 * rings and sparks.
 */
public class PromotionEffect extends WidgetGroup {
   Image ringFront;
   Image ringBack;
   Image flashImage;
   ShaderActor heroActor;
   OverlayManager overlayManager;
   /**
    * Holds six sparks: indices 0–2 use fx_promotion04 and indices 3–5 use fx_promotion03.
    * buildActors, playEffect and resetEffects all share this list.
    */
   Array<Image> sparkImages = new Array<>();

   public PromotionEffect(OverlayManager overlayManager) {
      this.overlayManager = overlayManager;
      // Sizing the group to the screen lets the centring formulas below use the group's own width
      // and height.
      this.setSize(ScreenSize.width, ScreenSize.height);
      this.buildActors();
   }

   /**
    * Stops and hides the rings and sparks but leaves the flash and hero alone. It runs while the
    * flash covers the screen, so sparks cut off mid-action vanish unseen.
    */
   private void resetEffects() {
      this.ringFront.clearActions();
      this.ringBack.clearActions();
      this.ringFront.getColor().a = 0.0F;
      this.ringBack.getColor().a = 0.0F;

      for(int index = 0; index < this.sparkImages.size; ++index) {
         Image spark = this.sparkImages.get(index);
         spark.clearActions();
         spark.getColor().a = 0.0F;
      }

   }

   private void buildActors() {
      GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
      Skin skin = assets.getSkin();
      Image image = new Image(assets.getBlackTexture());
      // Sets the black backdrop to 70% opacity so it dims the game behind the effect.
      image.getColor().a = 0.7F;
      image.setFillParent(true);
      this.addActor(image);
      // The hero actor starts without a skeleton; playEffect supplies the model and animation data
      // on each run.
      this.heroActor = new ShaderActor(assets.batchQueue, null, new AnimationState());
      this.addActor(this.heroActor);
      this.ringFront = new Image(skin.getDrawable("fx_promotion02"));
      this.ringFront.pack();
      this.ringFront.getColor().a = 0.0F;
      image = this.ringFront;
      // A centred origin makes scaling pivot on the ring's middle rather than its bottom-left
      // corner.
      image.setOrigin(image.getWidth() / 2.0F, this.ringFront.getHeight() / 2.0F);
      this.ringBack = new Image(skin.getDrawable("fx_promotion02"));
      this.ringBack.pack();
      this.ringBack.getColor().a = 0.0F;
      image = this.ringBack;
      image.setOrigin(image.getWidth() / 2.0F, this.ringBack.getHeight() / 2.0F);
      // The back ring uses the same drawable as the front ring, so rotating it 60 degrees keeps
      // the two copies from overlapping exactly.
      this.ringBack.setRotation(60.0F);
      this.ringFront.setPosition((this.getWidth() - this.ringFront.getWidth()) / 2.0F, (this.getHeight() - this.ringFront.getHeight()) / 2.0F);
      this.ringBack.setPosition((this.getWidth() - this.ringBack.getWidth()) / 2.0F, (this.getHeight() - this.ringBack.getHeight()) / 2.0F);
      this.addActor(this.ringFront);
      this.addActor(this.ringBack);

      for(int index = 0; index < 6; ++index) {
         Image spark;
         if (index < 3) {
            spark = new Image(skin.getDrawable("fx_promotion04"));
         } else {
            spark = new Image(skin.getDrawable("fx_promotion03"));
         }

         spark.pack();
         spark.setPosition((this.getWidth() - spark.getWidth()) / 2.0F, (this.getHeight() - spark.getHeight()) / 2.0F);
         spark.setOrigin(spark.getWidth() / 2.0F, spark.getHeight() / 2.0F);
         spark.getColor().a = 0.0F;
         this.sparkImages.add(spark);
         this.addActor(spark);
      }

      // full-screen flash layer in a solid colour
      Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
      pixmap.setColor(Color.valueOf("fdcb69"));
      pixmap.fill();
      this.flashImage = new Image(new Texture(pixmap));
      this.flashImage.setFillParent(true);
      this.flashImage.getColor().a = 0.0F;
      this.addActor(this.flashImage);
   }

   public void playEffect() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      // The hero level is looked up from the stored energy value, and its resId selects the avatar
      // whose skeleton and size are used below.
      PetTable.PetLevel progress = profile.heroes.getLevel(profile.userData.getEnergy());
      AvatarTable.AvatarInfo avatar = profile.resources.get(progress.resId);
      AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(avatar.skeleton);
      this.heroActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
      this.heroActor.getStateMachine().setData(skeletonData);
      this.heroActor.getStateMachine().setAnimation(0, "idle", true);
      // A half-size offset combined with this position centres the avatar's box on the screen.
      this.heroActor.setOffset(avatar.width / 2.0F, avatar.height / 2.0F);
      this.heroActor.setPosition((this.getWidth() - avatar.width) / 2.0F, (this.getHeight() - avatar.height) / 2.0F);
      this.heroActor.setVisible(true);
      GameUtils.setPlayerSkinVisibility(this.heroActor.getModel(), profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
      this.flashImage.getColor().a = 0.0F;
      this.ringFront.clearActions();
      this.ringBack.clearActions();
      Image ring = this.ringFront;
      AlphaAction hide = Actions.alpha(0.0F);
      DelayAction delay = Actions.delay(0.5F);
      AlphaAction fadeIn = Actions.fadeIn(0.2F);
      Interpolation.PowOut pow2Out = Interpolation.pow2Out;
      // The front ring is hidden, waits 0.5 s, fades in over 0.2 s and then pulses 1.0→1.2→1.0
      // every 0.2 s. The pulse repeats forever until resetEffects clears its actions.
      ring.addAction(Actions.sequence(hide, delay, fadeIn, Actions.forever(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.1F, pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.1F, pow2Out)))));
      ring = this.ringBack;
      hide = Actions.alpha(0.0F);
      delay = Actions.delay(0.7F);
      fadeIn = Actions.fadeIn(0.2F);
      // The back ring appears 0.2 s later and pulses faster, on a 0.16 s cycle, so the two rings
      // drift out of phase.
      ring.addAction(Actions.sequence(hide, delay, fadeIn, Actions.forever(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.08F, pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.08F, pow2Out)))));

      for(int index = 0; index < this.sparkImages.size; ++index) {
         float startDelay = 1.0F;
         Image spark = this.sparkImages.get(index);
         spark.clearActions();
         spark.getColor().a = 0.0F;
         float endScale = MathUtils.random(3.0F, 4.0F);
         float position = (float)index;
         // Sparks start one after another: index 0 starts at 1.0 s and index 5 at 1.0 + 0.2 × 5 =
         // 2.0 s.
         startDelay += 0.2F * position;
         DelayAction waitAction = Actions.delay(startDelay);
         ScaleToAction enlarge = Actions.scaleTo(3.0F, 3.0F);
         RotateToAction turnTo = Actions.rotateTo((float)MathUtils.random(360));
         AlphaAction appear = Actions.alpha(MathUtils.random(0.5F, 1.0F), 0.2F);
         ScaleToAction shrink = Actions.scaleTo(1.4F, 1.4F, 0.3F, Interpolation.pow2Out);
         RotateByAction spin = Actions.rotateBy((float)MathUtils.random(180, 360), 1.0F);
         ScaleToAction grow = Actions.scaleTo(endScale, endScale, 0.5F);
         // Each spark snaps to scale 3 at a random angle. It then fades to a random alpha of 0.5–1
         // while shrinking to 1.4 and spinning 180–360° over 1 s, grows to 3–4 over 0.5 s, and
         // fades out over 0.5 s. Spark 5 would end at 4.0 s, but resetEffects clears it at 3.1 s.
         spark.addAction(Actions.sequence(waitAction, enlarge, turnTo, Actions.parallel(appear, shrink, spin), grow, Actions.fadeOut(0.5F)));
      }

      this.flashImage.clearActions();
      // The flash starts at 2.5 s and is opaque at 3.1 s, which is when this callback swaps the
      // scene behind it.
      this.flashImage.addAction(Actions.sequence(Actions.delay(2.5F), Actions.fadeIn(0.6F, Interpolation.pow2In), Actions.run(new Runnable() {
         @Override
         public void run() {
            PromotionEffect.this.resetEffects();
            ServiceLocator.get().getInstance(SaveProfile.class).userData.finishBattleRound();
            PromotionEffect.this.heroActor.setVisible(false);
            PromotionEffect.this.overlayManager.getScreen().getDialogRouter().prestigePanel.hide();
            // Only the home dialog is null-checked here, so the refresh is skipped when that
            // dialog does not exist.
            if (PromotionEffect.this.overlayManager.getScreen().getDialogRouter().homeDialog != null) {
               PromotionEffect.this.overlayManager.getScreen().getDialogRouter().homeDialog.refreshAll();
            }

         }
      }), Actions.fadeOut(0.4F), Actions.run(new Runnable() {
         @Override
         public void run() {
            // This runs after the 0.4 s fade-out, about 3.5 s after playEffect, once the effect
            // has finished.
            PromotionEffect.this.overlayManager.hideLoading();
            PromotionEffect.this.overlayManager.showTextColored(GameUtils.getText("tip_prestige_success"), Color.YELLOW);
            PromotionEffect.this.overlayManager.getScreen().getPopupScreen().refreshMenu();
            // only the first time: mark the flag and show the panel hint
            if (!ModeFlags.hasFlag(512)) {
               ModeFlags.addFlag(512);
               HeroInfoPanel infoPanel = PromotionEffect.this.overlayManager.getScreen().getDialogRouter().homeDialog.getHeroPanel();
               // The flag is already set even if no panel is returned, so the tip is not tried
               // again on later promotions.
               if (infoPanel != null) {
                  infoPanel.showTip();
               }
            }

         }
      })));
   }
}
