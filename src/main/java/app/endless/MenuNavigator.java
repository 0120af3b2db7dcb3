/*
 * A keyboard and gamepad focus navigator drawn over the whole screen, with two modes. In mode 0 it
 * collects every visible Hittable actor under a root group into pooled NavigateInfo records and
 * moves a pulsing cursor among them by nearest-neighbour search; Enter clicks the focused actor.
 * In mode 1 the cursor is hidden and keys are turned into MessageEvents queued on the game
 * controller or its entity world. Enter in mode 1 is split across key down and key up: key down
 * queues an event and arms a one-shot timer, and key up cancels it. focusActor must be called with
 * a root before navigation finds anything.
 */
package app.endless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.dialog.BaseDialog;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.OverlayManager;
import app.game3.BattleHero;
import app.hit.Hittable;
import app.slot.CooldownComponent;
import events.EntityEvent;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.World;
import systems.EventSystem;
import app.core.ScreenSize;

/**
 * Registers itself as its own listener, so key events reaching this group arrive at handle.
 */
public class MenuNavigator extends WidgetGroup implements EventListener {
   OverlayManager hud;

   /**
    * Pooled records of the last collection pass; every entry goes back to the pool before each
    * refresh.
    */
   Array<NavigateInfo> items = new Array();
   /**
    * Besides choosing the key handling, the state decides cursor visibility through setState.
    */
   int state = 0; // 0 - normal, 1 - menu mode
   NavigateInfo current;
   Container<Image> cursor;
   /**
    * Actor to focus on the next refresh; it is cleared once that refresh has tried to match it.
    */
   Actor focusedActor;
   long eventTime;
   /**
    * Guards the hold timer so one press fires at most one hold event; startRepeat resets it.
    */
   boolean repeatFired;
   float repeatDelay = .5f;
   Group root;
   /**
    * Scratch rectangle reused by scrollIntoView.
    */
   Rectangle paneBounds = new Rectangle();

   /**
    * Rebuilds the item list from root. Focus is restored only in mode 0: the pending actor is
    * matched by identity, and with nothing pending the item nearest the top-left is chosen.
    */
   Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
         // Freeing before clearing returns every old record to the pool, so current may refer to a
         // recycled record until it is set again.
         Pools.freeAll(items);
         items.clear();
         collectItems(root);

         if (state == 0) {
            if (focusedActor != null) {
               for (int i = 0; i < items.size; i++) {
                  NavigateInfo info = items.get(i);
                  if (info.actor == focusedActor) {
                     setCurrent(info, false);
                     break;
                  }
               }
               focusedActor = null;
            } else {
               focusNearest();
            }
         }
      }
   };

   public MenuNavigator(OverlayManager hud) {
      this.hud = hud;

      this.setSize(ScreenSize.width, ScreenSize.height);
      this.addListener(this);

      buildCursor();
   }

   /**
    * The cursor is a transformable container filled by one skin image, so its size follows the
    * focused rectangle and scaling can pulse it.
    */
   private void buildCursor() {
      Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();

      cursor = new Container<>();
      cursor.setTransform(true);
      cursor.setActor(new Image(skin.getDrawable("cursor_rect")));
      cursor.fill();
      cursor.setSize(0, 0);
      // pulsate
      cursor.addAction(Actions.forever(Actions.sequence(
            Actions.scaleTo(1.1f, 1.1f, .2f),
            Actions.scaleTo(1f, 1f, .2f)
      )));

      addActor(cursor);
   }

   /**
    * Depth-first walk. A hidden child is skipped together with its whole subtree. A Hittable that
    * is also a Group is recorded and then walked, so both it and its Hittable descendants become
    * targets.
    */
   private void collectItems(Group group) {
      Array<Actor> children = group.getChildren();
      for (int i = 0; i < children.size; i++) {
         Actor child = children.get(i);

         if (!child.isVisible()) continue;

         if (child instanceof Hittable) {
            NavigateInfo info = Pools.obtain(NavigateInfo.class);
            // Copies the hit area now, so records go stale when actors move, until the next
            // refresh.
            info.rect.set(((Hittable) child).getHitArea());
            info.actor = child;
            items.add(info);
         }

         if (child instanceof Group) {
            collectItems((Group) child);
         }
      }
   }

   /**
    * Manhattan distance between rectangle centres with the vertical gap weighted five times, so
    * left/right moves favour the same row. With dx 10 and dy 20 this gives 10 + 100 = 110. A null
    * first rectangle counts as the point (0, 0).
    */
   private float verticalBiasedDistance(Rectangle rect1, Rectangle rect2) {
      float x1 = rect1 == null ? 0 : rect1.x + rect1.width / 2;
      float y1 = rect1 == null ? 0 : rect1.y + rect1.height / 2;
      float x2 = rect2.x + rect2.width / 2;
      float y2 = rect2.y + rect2.height / 2;
      return Math.abs(x2 - x1) + Math.abs(y1 - y2) * 5f;
   }

   /**
    * Same measure with the horizontal gap weighted five times, for up/down moves. With dx 10 and
    * dy 20 this gives 50 + 20 = 70.
    */
   private float horizontalBiasedDistance(Rectangle rect1, Rectangle rect2) {
      float x1 = rect1 == null ? 0 : rect1.x + rect1.width / 2;
      float y1 = rect1 == null ? 0 : rect1.y + rect1.height / 2;
      float x2 = rect2.x + rect2.width / 2;
      float y2 = rect2.y + rect2.height / 2;
      return Math.abs(x2 - x1) * 5f + Math.abs(y1 - y2);
   }

   /**
    * Runs on key release. In mode 0 the focused Hittable sees the key first and can consume it.
    * Keys not handled below still return true, so they are marked handled.
    */
   private boolean handleKeyUpEvent(InputEvent event, int keyCode) {
      if (state == 0 && current != null && ((Hittable) current.actor).handleInput(event, keyCode)) {
         return true;
      }

      switch (state) {
         case 0:
            switch (keyCode) {
               case Input.Keys.BACK: return handleBack(event);
               case Input.Keys.W:
               case Input.Keys.UP:
                  // While the HUD's score label is visible, direction keys are swallowed without
                  // moving focus.
                  if (hud.isScoreLabelVisible()) return true;
                  return moveUp();
               case Input.Keys.S:
               case Input.Keys.DOWN:
                  if (hud.isScoreLabelVisible()) return true;
                  return moveDown();
               case Input.Keys.A:
               case Input.Keys.LEFT:
                  if (hud.isScoreLabelVisible()) return true;
                  return moveLeft();
               case Input.Keys.D:
               case Input.Keys.RIGHT:
                  if (hud.isScoreLabelVisible()) return true;
                  return moveRight();
               case Input.Keys.ESCAPE: return handleBack(event);
               case Input.Keys.MENU: return handleMenuKey(event);
               // Returns false when nothing is focused, so Enter is left unhandled in that case.
               case Input.Keys.ENTER: return clickCurrent();
               case Input.Keys.CENTER: return clickCurrent();
            }
            break;
         case 1:
            switch (keyCode) {
               case Input.Keys.BACK:
               case Input.Keys.ESCAPE:
                  // Leaving mode 1 refocuses the last item if it is still in the list, otherwise
                  // the nearest one, then posts bus message 1036. sendUpEvent and handleMenuKey
                  // repeat this sequence.
                  setState(0);
                  if (current == null || findInfo(current.actor) == null) {
                     focusNearest();
                  } else {
                     setCurrent(current, false);
                  }
                  ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
                  return true;
               case Input.Keys.ENTER:
               case Input.Keys.CENTER:
                  // Releasing before repeatDelay stops the hold event that handleKeyDownEvent
                  // armed.
                  repeatTask.cancel();
                  BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
                  // Event 33 goes to the engine's EventSystem only when not loading and the hero
                  // is both alive and finishing.
                  if (!GameGlobals.isLoading && hero.alive == true && hero.finishing == true) {
                     GameController controller = ServiceLocator.get().getInstance(GameController.class);
                     MessageEvent evt = MessageEvent.create(33);
                     controller.engine.getSystem(EventSystem.class).queueEvent(evt);
                  }
                  return true;
               case Input.Keys.A:
               case Input.Keys.LEFT:
               case Input.Keys.BUTTON_X: return sendPrevEvent();
               case Input.Keys.D:
               case Input.Keys.RIGHT:
               case Input.Keys.BUTTON_Y: return sendRightEvent();
               case Input.Keys.W:
               case Input.Keys.UP: return sendUpEvent();
               case Input.Keys.S:
               case Input.Keys.DOWN: return sendNextEvent();
               case Input.Keys.MENU: return showAutoAttackTip();
            }
            break;
      }

      if (keyCode == Input.Keys.MENU) {
         return handleMenuKey(event);
      }
      return true;
   }

   /**
    * When the hero is active, any paused controller is resumed and message 68 is handed to
    * addListener. sendPrevEvent, sendRightEvent and sendUpEvent start the same way. Otherwise
    * event 8 is queued with time -1, where sendUpEvent uses time 1.
    */
   private boolean sendNextEvent() {
      if (ServiceLocator.get().getInstance(BattleHero.class).isActive()) {
         GameController controller = ServiceLocator.get().getInstance(GameController.class);
         if (controller.isPaused()) controller.resume();
         controller.addListener(MessageEvent.create(68));
      } else {
         MessageEvent evt = MessageEvent.create(8);
         evt.time = -1;
         ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(evt);
      }
      return true;
   }

   /**
    * Called on Enter key down in mode 1. It queues event 13, records the input event time and
    * schedules repeatTask once after repeatDelay, unless it is already pending. Always returns
    * true.
    */
   private boolean startRepeat() {
      MessageEvent evt = MessageEvent.create(13);
      evt.time = 1;
      ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(evt);
      eventTime = Gdx.input.getCurrentEventTime();
      repeatFired = false;
      if (!repeatTask.isScheduled()) {
         Timer.schedule(repeatTask, repeatDelay);
      }
      return true;
   }

   private boolean sendPrevEvent() {
      if (ServiceLocator.get().getInstance(BattleHero.class).isActive()) {
         GameController controller = ServiceLocator.get().getInstance(GameController.class);
         if (controller.isPaused()) controller.resume();
         controller.addListener(MessageEvent.create(68));
      } else {
         MessageEvent evt = MessageEvent.create(30);
         ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(evt);
      }
      return true;
   }

   /**
    * Only when roadSprite is present in coinPool does it queue an EntityEvent for it and spawn a
    * yellow tip label just past the right screen edge, at a random height of 400 to 600. The key
    * is reported unhandled either way.
    */
   private boolean showAutoAttackTip() {
      World entityWorld = ServiceLocator.get().getInstance(GameController.class).engine;
      if (GameGlobals.roadSprite != null && GameWorld.coinPool.contains(GameGlobals.roadSprite)) {
         EntityEvent evt = entityWorld.createComponent(EntityEvent.class);
         evt.entity = GameGlobals.roadSprite;
         entityWorld.getSystem(EventSystem.class).queueEvent(evt);

         GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
         EntityFactory.createTextLabel(entityWorld, ScreenSize.width + 200, MathUtils.random(400, 600), -180, GameUtils.getText("tip_toggle_menu_auto_attack"), assets.getGeneratedFont(), Color.YELLOW);
      }
      return false;
   }

   private boolean sendRightEvent() {
      if (ServiceLocator.get().getInstance(BattleHero.class).isActive()) {
         GameController controller = ServiceLocator.get().getInstance(GameController.class);
         if (controller.isPaused()) controller.resume();
         controller.addListener(MessageEvent.create(68));
      } else {
         MessageEvent evt = MessageEvent.create(31);
         ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(evt);
      }
      return true;
   }

   private boolean sendUpEvent() {
      if (ServiceLocator.get().getInstance(BattleHero.class).isActive()) {
         GameController controller = ServiceLocator.get().getInstance(GameController.class);
         if (controller.isPaused()) controller.resume();
         controller.addListener(MessageEvent.create(68));
      } else {
         // With no roadSprite, or no CooldownComponent for it, nothing is sent.
         if (GameGlobals.roadSprite != null) {
            CooldownComponent cd = GameWorld.coinPool.get(GameGlobals.roadSprite);
            if (cd != null) {
               if (cd.line == 1) {
                  setState(0);
                  if (current == null || findInfo(current.actor) == null) {
                     focusNearest();
                  } else {
                     setCurrent(current, false);
                  }
                  ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
               } else {
                  MessageEvent evt = MessageEvent.create(8);
                  evt.time = 1;
                  ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(evt);
               }
            }
         }
      }
      return true;
   }

   /**
    * Toggles modes. Mode 0 enters mode 1 only while the hero is alive, and mode 1 goes back to
    * mode 0 with focus restored.
    */
   private boolean handleMenuKey(InputEvent event) {
      switch (state) {
         case 0:
            if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
               enter();
            }
            break;
         case 1:
            setState(0);
            if (current == null || findInfo(current.actor) == null) {
               focusNearest();
            } else {
               setCurrent(current, false);
            }
            ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
            break;
      }
      return true;
   }

   /**
    * Fires once per schedule. If Enter is still held when it runs, it sends the hold event.
    */
   private final Timer.Task repeatTask = new Timer.Task() {
      @Override
      public void run() {
         if (!repeatFired) {
            repeatFired = true;
            sendHoldEvent();
         }
      }
   };

   /**
    * Event 32 is queued only for a living hero with pending skills, while not loading and while
    * roadSprite exists with an id other than -1.
    */
   private void sendHoldEvent() {
      BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
      if (hero.alive == false) return;
      if (GameGlobals.roadSprite != null && !GameGlobals.isLoading && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1) {
         if (hero.hasPendingSkills()) {
            GameController controller = ServiceLocator.get().getInstance(GameController.class);
            MessageEvent evt = MessageEvent.create(32);
            controller.engine.getSystem(EventSystem.class).queueEvent(evt);
         }
      }
   }

   @Override
   public boolean handle(Event event) {
      if (!(event instanceof InputEvent)) return false;

      InputEvent iEvent = (InputEvent) event;
      switch (iEvent.getType()) {
         case keyDown: return handleKeyDownEvent(iEvent, iEvent.getKeyCode());
         case keyUp:
            return handleKeyUpEvent(iEvent, iEvent.getKeyCode());
      }
      return false;
   }

   /**
    * Key down matters only for Enter/Center in mode 1. Every other key down returns true and is
    * consumed.
    */
   private boolean handleKeyDownEvent(InputEvent event, int keyCode) {
      switch (state) {
         case 0:break;
         case 1:
            switch (keyCode) {
               case Input.Keys.CENTER:
               case Input.Keys.ENTER:
                  return startRepeat();
            }
            break;
      }
      return true;
   }

   /**
    * Identity search through the current records; returns null once the actor has dropped out of
    * the last collection.
    */
   public NavigateInfo findInfo(Actor actor) {
      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         if (info.actor == actor) {
            return info;
         }
      }
      return null;
   }

   public boolean isActive() {
      return state == 1;
   }

   /**
    * Hides the cursor through setState and posts bus message 1034.
    */
   public void enter() {
      setState(1);
      ServiceLocator.get().getInstance(EventBus.class).post(1034, null);
   }

   /**
    * Walks the actors returned by update2() from last to first and acts on the first dismissable
    * BaseDialog. It hides that dialog unless it is keep-open, and stops the event either way.
    * Returns true even when no dialog is found.
    */
   public boolean handleBack(InputEvent event) {
      boolean stop = false;
      Array<Actor> actors = ServiceLocator.get().getInstance(EventBus.class).update2().getActors();
      for (int i = actors.size - 1; i >= 0; i--) {
         Actor actor = actors.get(i);
         if (actor != null && actor instanceof BaseDialog) {
            BaseDialog dialog = (BaseDialog) actor;
            if (dialog.isDismissable()) {
               if (!dialog.isKeepOpen()) dialog.hide();
               stop = true;
               break;
            }
         }
      }
      if (stop) event.stop();
      return true;
   }

   /**
    * Picks, among items whose top edge lies below the current item's top edge, the one with the
    * smallest column-weighted distance. With no current item y1 is 0, so only items whose top edge
    * is below 0 qualify. Returns true whether or not focus moves.
    */
   public boolean moveDown() {
      Rectangle rect1 = current == null ? null : current.rect;
      NavigateInfo bestInfo = null;
      float y1 = rect1 == null ? 0 : rect1.y + rect1.height;
      float minDist = Float.MAX_VALUE;

      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         Rectangle rect2 = info.rect;
         if (y1 > rect2.y + rect2.height && current != info) {
            float distance = horizontalBiasedDistance(rect1, rect2);
            if (distance < minDist) {
               minDist = distance;
               bestInfo = info;
            }
         }
      }

      if (bestInfo != null) setCurrent(bestInfo, true);
      return true;
   }

   /**
    * Simulates a click by calling every ClickListener on the focused actor with a pooled event.
    * The stage position is the rectangle centre, and the x and y arguments are the rectangle's
    * bottom-left corner.
    */
   public boolean clickCurrent() {
      if (current == null) return false;

      Array<EventListener> listeners = current.actor.getListeners();
      for (EventListener listener : listeners) {
         if (listener instanceof ClickListener) {
            InputEvent e = Pools.obtain(InputEvent.class);
            e.setListenerActor(current.actor);
            e.setStageX(current.rect.x + current.rect.width / 2);
            e.setStageY(current.rect.y + current.rect.height / 2);
            ((ClickListener) listener).clicked(e, current.rect.x, current.rect.y);
            Pools.free(e);
         }
      }
      return true;
   }

   /**
    * Mirror of moveDown: candidates have a top edge above the current one. With no current item,
    * any item whose top edge is above 0 qualifies.
    */
   public boolean moveUp() {
      Rectangle rect1 = current == null ? null : current.rect;
      NavigateInfo bestInfo = null;
      float y1 = rect1 == null ? 0 : rect1.y + rect1.height;
      float minDist = Float.MAX_VALUE;

      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         Rectangle rect2 = info.rect;
         if (rect2.y + rect2.height > y1 && current != info) {
            float distance = horizontalBiasedDistance(rect1, rect2);
            if (distance < minDist) {
               minDist = distance;
               bestInfo = info;
            }
         }
      }

      if (bestInfo != null) setCurrent(bestInfo, true);
      return true;
   }

   /**
    * A 0.1 second delay lets actors settle before their hit areas are copied.
    */
   public void focusActor(Group root, Actor actor) {
      focusActorDelayed(root, actor, .1f);
   }

   /**
    * Stores root and the actor to restore. A positive delay runs the refresh after that many
    * seconds of this group's act time. clearActions drops any pending refresh on this group, but
    * not the cursor's own pulse action.
    */
   public void focusActorDelayed(Group root, Actor actor, float delay) {
      this.root = root;
      this.focusedActor = actor;
      if (actor == null) cursor.setVisible(false);

      if (delay > 0) {
         DelayAction delayAction = Actions.delay(delay, Actions.run(refreshRunnable));
         clearActions();
         addAction(delayAction);
      } else {
         refreshRunnable.run();
      }
   }

   /**
    * Candidates have a left edge left of the current left edge and are ranked with the
    * row-weighted distance. With no current item x1 is 0, so only items with negative x qualify.
    */
   public boolean moveLeft() {
      Rectangle rect1 = current == null ? null : current.rect;
      NavigateInfo bestInfo = null;
      float x1 = rect1 == null ? 0 : rect1.x;
      float minDist = Float.MAX_VALUE;

      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         Rectangle rect2 = info.rect;
         if (rect2.x < x1 && current != info) {
            float distance = verticalBiasedDistance(rect1, rect2);
            if (distance < minDist) {
               minDist = distance;
               bestInfo = info;
            }
         }
      }

      if (bestInfo != null) setCurrent(bestInfo, true);
      return true;
   }

   /**
    * Mirror of moveLeft for left edges greater than the current one; with no current item, any
    * item with x above 0 qualifies.
    */
   public boolean moveRight() {
      Rectangle rect1 = current == null ? null : current.rect;
      NavigateInfo bestInfo = null;
      float x1 = rect1 == null ? 0 : rect1.x;
      float minDist = Float.MAX_VALUE;

      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         Rectangle rect2 = info.rect;
         if (rect2.x > x1 && current != info) {
            float distance = verticalBiasedDistance(rect1, rect2);
            if (distance < minDist) {
               minDist = distance;
               bestInfo = info;
            }
         }
      }

      if (bestInfo != null) setCurrent(bestInfo, true);
      return true;
   }

   /**
    * The cursor is 4 units larger than the item on every side, and its origin is re-centred so the
    * pulse scales evenly. Only direction moves pass scroll as true, so refresh-driven focus never
    * scrolls.
    */
   public void setCurrent(NavigateInfo info, boolean scroll) {
      current = info;
      if (current != null) {
         cursor.setSize(current.rect.width + 8, current.rect.height + 8);
         cursor.setPosition(current.rect.x - 4, current.rect.y - 4);
         cursor.setOrigin(cursor.getWidth()/2, cursor.getHeight()/2);
         cursor.setVisible(true);

         if (current != null && scroll) {
            scrollIntoView();
         }
      }
   }

   /**
    * The cursor shows only in mode 0, whatever the focused item is.
    */
   public void setState(int state) {
      this.state = state;
      cursor.setVisible(state == 0);
   }

   /**
    * Skips items with negative x or a bottom above the screen height. It picks the leftmost item
    * and the item whose bottom is highest. Of the two it keeps the one whose centre has the
    * smaller x plus distance from the screen top; ties go to the highest one. Example: centres
    * (10, 300 from top) and (200, 50 from top) give 310 against 250, so the higher one wins.
    */
   public boolean focusNearest() {
      NavigateInfo left = null;
      float minLeft = Float.MAX_VALUE;
      NavigateInfo top = null;
      float minTop = Float.MAX_VALUE;

      for (int i = 0, n = items.size; i < n; i++) {
         NavigateInfo info = items.get(i);
         Rectangle rect = info.rect;
         // Only the item's own x and bottom are tested, so partly visible items still qualify.
         if (rect.x < 0 || rect.y > ScreenSize.height) continue;

         float left1 = rect.x - 0;
         if (left1 < minLeft) {
            minLeft = left1;
            left = info;
         }

         float top1 = ScreenSize.height - rect.y;
         if (top1 < minTop) {
            minTop = top1;
            top = info;
         }
      }

      if (left != null || top != null) {
         if (left == null) {
            setCurrent(top, false);
         } else {
            Rectangle bestRect = left.rect;
            float x1 = bestRect.x + bestRect.width / 2;
            float y1 = ScreenSize.height - (bestRect.y + bestRect.height / 2);

            Rectangle rect = top.rect;
            float x2 = rect.x + rect.width / 2;
            float y2 = ScreenSize.height - (rect.y + rect.height / 2);
            if (x1 + y1 < x2 + y2) {
               setCurrent(left, false);
            } else {
               setCurrent(top, false);
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Finds the nearest ScrollPane ancestor of the focused actor and, if the item is not fully
    * inside the pane's bounds, scrolls it into view with a 50-unit margin. The record list is then
    * rebuilt, since every copied rectangle is stale after the scroll.
    */
   public void scrollIntoView() {
      if (current == null) return;

      Actor parent = current.actor;
      ScrollPane pane = null;
      do {
         parent = parent.getParent();
         if (parent == null) break;
         if (parent instanceof ScrollPane) {
            pane = (ScrollPane) parent;
            break;
         }
      } while (true);

      if (pane != null) {
         // Turning off smooth scrolling makes the new scroll amount apply immediately rather than
         // animate.
         pane.setSmoothScrolling(false);
         paneBounds.set(UiUtils.getBounds(pane));
         if (paneBounds != null && !paneBounds.contains(current.rect)) {
            float offset;
            // The horizontal axis is handled first, so a pane that scrolls both ways is only
            // corrected along x.
            if (pane.isScrollX()) {
               if (current.rect.x < paneBounds.x) {
                  offset = current.rect.x - paneBounds.x - 50;
               } else {
                  offset = current.rect.x + current.rect.width + 50 - (paneBounds.x + paneBounds.width);
               }
               pane.setScrollX(pane.getScrollX() + offset);
            } else if (pane.isScrollY()) {
               if (current.rect.y < paneBounds.y) {
                  // Stage y grows upward while scrollY grows as content moves up, hence the sign
                  // flip. Example: pane bottom 100 and item bottom 80 give 100 - 80 + 50 = 70
                  // added to scrollY.
                  offset = paneBounds.y - current.rect.y + 50;
               } else {
                  offset = paneBounds.y + paneBounds.height - 50 - (current.rect.y + current.rect.height);
               }
               pane.setScrollY(pane.getScrollY() + offset);

               // Hidden until the delayed refresh puts the cursor back on the scrolled item.
               cursor.setVisible(false);
            } else return;
            // The refresh calls setCurrent without scrolling, so this cannot start another scroll.
            focusActor(root, current.actor);
         }
      }
   }

   /**
    * Pooled pair of an actor and a copy of its hit rectangle, valid until the next refresh frees
    * it.
    */
   public static class NavigateInfo {
      public Rectangle rect = new Rectangle();
      public Actor actor;

      @Override
      public String toString() {
         return "NavigateInfo [rect=" + rect + ", actor=" + actor.getClass().getCanonicalName() + "]";
      }
   }
}
