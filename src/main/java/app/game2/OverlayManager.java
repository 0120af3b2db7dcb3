/*
 * Owns the game's overlay panels and puts them on the screen's main stage, the one returned by
 * getEngine().update2(). Each panel is created the first time it is needed and then reused, and
 * many show methods detach it and add it again so it sits last among the stage's actors. Hide
 * methods skip the detach when the panel was never created. Many show and hide calls also post
 * event 1033 on the event bus, while the tutorial and flying-text paths post 1035 and 1036.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import app.data.PetTable3;
import app.data.SkillTable;
import app.endless.ChatPanel;
import app.endless.CreditsPanel;
import app.endless.EggHatchView;
import app.endless.GamepadPanel;
import app.endless.HandHintGroup;
import app.endless.LightGroup;
import app.endless.LoadingOverlay;
import app.endless.MenuNavigator;
import app.endless.PrestigeEffect;
import app.endless.PromotionEffect;
import app.endless.PromotionView;
import app.endless.ReincarnationPanel;
import app.endless.RewardPopup;
import app.endless.TalkDialog;
import app.endless.ToastOverlay;
import app.endless.TravelTimeOverlay;
import app.game.GameApp;
import app.hit.KeyHandler;
import app.host.SceneTransition;
import app.ui2.GameStage;
import app.core.EventBus;
import app.core.ServiceLocator;

public class OverlayManager {
   /**
    * Source of the main stage for every show call; it must be non-null before any panel is shown.
    */
   GameApp screen;
   public ChatPanel countdown;
   public TravelTimeOverlay infoDialog;
   public CreditsPanel levelUpPanel;
   public GamepadPanel gameOverPanel;
   public PromotionView hintBubble;
   public EggHatchView popup;
   public HandHintGroup scoreLabel;
   public LoadingOverlay pausePanel;
   public RewardPopup resultPanel;
   public MenuNavigator tutorialOverlay;
   public LightGroup coinFly;
   public ReincarnationPanel shopPanel;
   public TalkDialog flyingText;
   public ToastOverlay banner;
   public SceneTransition helpButton;
   public PromotionEffect loadingSpinner;
   public PrestigeEffect warningBanner;

   public OverlayManager(GameApp screen) {
      this.screen = screen;
   }

   /**
    * Shorthand that lets showBoxAt pick the main stage.
    */
   public HandHintGroup showBox(float x, float y, float width, float height, boolean visible) {
      return this.showBoxAt(x, y, width, height, visible, null);
   }

   public HandHintGroup showBoxAt(float x, float y, float width, float height, boolean visible, GameStage target) {
      if (this.scoreLabel == null) {
         this.scoreLabel = new HandHintGroup();
      }

      // A box still attached from an earlier call is detached, so the single reused instance is
      // never left in two places.
      if (this.scoreLabel.hasParent()) {
         this.scoreLabel.remove();
      }

      this.scoreLabel.setHitArea(x, y, width, height);
      // The hand goes to the box centre: a box at (100, 50) of size 40 by 20 puts it at (120, 60).
      this.scoreLabel.moveHandTo(x + width / 2.0F, y + height / 2.0F, visible);
      // Any message left from an earlier use is cleared.
      this.scoreLabel.setMessage("");
      // With no target given, the box goes on the main stage.
      if (target == null) {
         target = this.screen.getEngine().update2();
      }

      target.addActor(this.scoreLabel);
      return this.scoreLabel;
   }

   /**
    * The flag reaches moveHandTo as its visible argument.
    */
   public HandHintGroup showBoxInRect(Rectangle area, boolean focused) {
      return this.showBox(area.x, area.y, area.width, area.height, focused);
   }

   public void showPause() {
      if (this.pausePanel == null) {
         // Panels built with this manager receive it in their constructor.
         this.pausePanel = new LoadingOverlay(this);
      }

      this.pausePanel.remove();
      this.screen.getEngine().update2().addActor(this.pausePanel);
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public void showResult(SkillTable.Skill skill, float targetAnchorX, float targetAnchorY, float source) {
      if (this.resultPanel == null) {
         this.resultPanel = new RewardPopup(this);
      }

      this.resultPanel.remove();
      // Item and anchor values are set before the panel is added to the stage.
      this.resultPanel.setItem(skill, targetAnchorX, targetAnchorY, source);
      this.screen.getEngine().update2().addActor(this.resultPanel);
   }

   public void showLoading() {
      if (this.loadingSpinner == null) {
         this.loadingSpinner = new PromotionEffect(this);
      }

      // The effect is restarted and the spinner added without a prior detach.
      this.loadingSpinner.playEffect();
      this.screen.getEngine().update2().addActor(this.loadingSpinner);
   }

   public ReincarnationPanel showShop() {
      if (this.shopPanel == null) {
         this.shopPanel = new ReincarnationPanel(this);
      }

      // show runs before the detach and re-add; the panel is returned so the caller can keep
      // working with it.
      this.shopPanel.show();
      this.shopPanel.remove();
      this.screen.getEngine().update2().addActor(this.shopPanel);
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
      return this.shopPanel;
   }

   public void showWarning(boolean focused) {
      if (this.warningBanner == null) {
         this.warningBanner = new PrestigeEffect(this);
      }

      // Added without a prior detach, after show receives the flag.
      this.warningBanner.show(focused);
      this.screen.getEngine().update2().addActor(this.warningBanner);
   }

   public void showText(String message) {
      this.showTextColored(message, Color.RED);
   }

   public void showTextColored(String message, Color color) {
      // Messages are dropped until the screen reports that login has started, and no banner is
      // created before then.
      if (this.screen.isLoginStarted()) {
         if (this.banner == null) {
            // The same banner actor also serves showBannerAnim.
            this.banner = new ToastOverlay();
         }

         this.banner.remove();
         this.banner.showMessage(message, color);
         this.screen.getEngine().update2().addActor(this.banner);
      }
   }

   public void showInfo(boolean leftSide) {
      if (this.infoDialog == null) {
         this.infoDialog = new TravelTimeOverlay(this);
      }

      // A request while the dialog is still animating is ignored; otherwise it starts, goes on
      // stage, and the sound manager is paused and refreshed.
      if (!this.infoDialog.isAnimating()) {
         this.infoDialog.start(leftSide);
         this.screen.getEngine().update2().addActor(this.infoDialog);
         SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
         soundManager.pause();
         soundManager.refresh();
      }
   }

   public void showOverlayOn(float speed, Actor overlayTarget) {
      Array actors = this.screen.getEngine().update2().getActors();

      int i;
      Actor actor;
      // Actors are scanned from last to first, so the last KeyHandler on the stage gets the
      // tutorial, with speed passed as the spotlight padding; with none on stage nothing happens.
      for(i = actors.size - 1; i >= 0; --i) {
         actor = (Actor)actors.get(i);
         if (actor instanceof KeyHandler) {
            this.showTutorial((Group)actor, overlayTarget, speed);
            return;
         }
      }

   }

   public GameApp getScreen() {
      return this.screen;
   }

   /**
    * Returns the instance showTutorial uses, creating it on first request.
    */
   public MenuNavigator getTutorialOverlay() {
      if (this.tutorialOverlay == null) {
         this.tutorialOverlay = new MenuNavigator(this);
      }

      return this.tutorialOverlay;
   }

   public void hideCoinFly() {
      if (this.coinFly != null) {
         this.coinFly.remove();
      }

   }

   public void hideLevelUp() {
      if (this.levelUpPanel != null) {
         this.levelUpPanel.remove();
      }

      // Posts 1033 even when the panel was never created, whereas hideGameOver and hidePause post
      // only after a detach.
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public void hideHintBubble() {
      if (this.hintBubble != null) {
         this.hintBubble.remove();
      }

   }

   public void hideGameOver() {
      if (this.gameOverPanel != null) {
         this.gameOverPanel.remove();
         ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
      }

   }

   public void hideScoreLabel() {
      if (this.scoreLabel != null) {
         this.scoreLabel.remove();
      }

   }

   public void hidePause() {
      if (this.pausePanel != null) {
         this.pausePanel.remove();
         ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
      }

   }

   public void hideResult() {
      if (this.resultPanel != null) {
         this.resultPanel.remove();
      }

   }

   public void hideLoading() {
      if (this.loadingSpinner != null) {
         this.loadingSpinner.remove();
      }

   }

   public void hideWarning() {
      if (this.warningBanner != null) {
         this.warningBanner.remove();
      }

   }

   public void hideInfo() {
      if (this.infoDialog != null) {
         this.infoDialog.remove();
         this.infoDialog.stop();
      }

      // playMusic, refresh and flush run even when no dialog exists; showInfo paused the sound
      // manager before.
      SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
      soundManager.playMusic();
      soundManager.refresh();
      soundManager.flush();
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public boolean isScoreLabelVisible() {
      // True only when the box exists, is visible and is attached to a parent.
      return this.scoreLabel != null && this.scoreLabel.isVisible() && this.scoreLabel.hasParent();
   }

   public boolean isPauseShown() {
      // Being attached to any parent counts as shown; visibility is not checked.
      return this.pausePanel != null && this.pausePanel.hasParent();
   }

   public void sendEvent(String event) {
      // Posts the string as the payload of event 1031.
      ServiceLocator.get().getInstance(EventBus.class).post(1031, event);
   }

   public void hideHelp() {
      if (this.helpButton != null) {
         this.helpButton.remove();
      }

   }

   public void showFlyingText(int from, float speed, Vector2 fromPos, Vector2 toPos, Runnable onTimeout) {
      if (this.flyingText == null) {
         this.flyingText = new TalkDialog(this);
      }

      // onTimeout is given both to setOnFinish and to show, and the dialog reaches the main stage
      // through show rather than addActor.
      this.flyingText.setLeftPosition(fromPos);
      this.flyingText.setRightPosition(toPos);
      this.flyingText.setOnFinish(onTimeout);
      this.flyingText.show(this.screen.getEngine().update2(), from, onTimeout, speed);
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
      ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
   }

   public void showCoinFly(float interval, float sourceAnchorX, float sourceAnchorY) {
      if (this.coinFly == null) {
         this.coinFly = new LightGroup(this);
      }

      this.coinFly.remove();
      this.coinFly.setLight(interval, sourceAnchorX, sourceAnchorY);
      this.screen.getEngine().update2().addActor(this.coinFly);
   }

   public void showCountdown(int countdown, Runnable callback) {
      if (this.countdown == null) {
         this.countdown = new ChatPanel(this);
      }

      // No detach happens here; the panel receives the main stage, the count and the callback
      // through show.
      this.countdown.show(this.screen.getEngine().update2(), countdown, callback);
   }

   public void showLevelUp() {
      if (this.levelUpPanel == null) {
         this.levelUpPanel = new CreditsPanel(this);
      }

      this.levelUpPanel.remove();
      this.screen.getEngine().update2().addActor(this.levelUpPanel);
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public void showHelp(GameStage stage, int type) {
      if (this.helpButton == null) {
         this.helpButton = new SceneTransition(this);
      }

      // Added to the given stage, not the main one, and only when select accepts the type.
      if (this.helpButton.select(type)) {
         stage.addActor(this.helpButton);
      }

   }

   public void showPopup(PetTable3.PetInfo petInfo) {
      if (this.popup == null) {
         this.popup = new EggHatchView(this);
      }

      this.popup.remove();
      // The egg is set after the view is on stage, and in mode 2 the hint box is hidden as well.
      this.screen.getEngine().update2().addActor(this.popup);
      this.popup.setEgg(petInfo);
      if (ModeFlags.isMode(2)) {
         this.hideScoreLabel();
      }

      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public void showHint() {
      if (this.hintBubble == null) {
         this.hintBubble = new PromotionView(this);
      }

      this.hintBubble.playIntro();
      this.screen.getEngine().update2().addActor(this.hintBubble);
   }

   public void showBannerAnim(Animation anim, int id) {
      if (this.banner == null) {
         this.banner = new ToastOverlay();
      }

      this.banner.remove();
      this.banner.showAnimation(anim, id);
      this.screen.getEngine().update2().addActor(this.banner);
   }

   public void showGameOver() {
      if (this.gameOverPanel == null) {
         this.gameOverPanel = new GamepadPanel(this);
      }

      this.gameOverPanel.remove();
      this.screen.getEngine().update2().addActor(this.gameOverPanel);
      ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
   }

   public void showTutorial(Group target, Actor anchor, float spotlightPadding) {
      if (this.tutorialOverlay == null) {
         this.tutorialOverlay = new MenuNavigator(this);
      }

      this.tutorialOverlay.remove();
      // The overlay is placed on target and anchor, then added and given keyboard focus so key
      // input reaches it, and event 1035 is posted.
      this.tutorialOverlay.focusActorDelayed(target, anchor, spotlightPadding);
      this.screen.getEngine().update2().addActor(this.tutorialOverlay);
      this.screen.getEngine().update2().setKeyboardFocus(this.tutorialOverlay);
      ServiceLocator.get().getInstance(EventBus.class).post(1035, null);
   }
}
