/*
 * Drives the battle world: start2 builds it once, and update then advances it in fixed 1/60 s
 * steps. setup takes the World from the service locator and installs an event system with four
 * event handlers. It then registers three registries, the per-step systems and the render-side
 * passive systems, initializes the world, signs up for server time and lets GameWorld cache
 * mappers and groups. Each update scales the frame time by timeScale, banks it in accumulator and
 * runs as many whole steps as fit, updating the sound manager after each one. A paused or
 * uninitialized controller, or too little banked time, leaves the world unstepped for that frame.
 */
package app.game2;

import com.badlogic.gdx.utils.TimeUtils;

import app.battle2.BattleScene;
import app.battle2.EffectEvent;
import app.battle2.EffectHandler;
import app.battle2.GameEventHandler;
import app.battle2.MessageEvent;
import app.battle2.SpawnEvent;
import app.battle2.SpellEffects;
import app.battle4.AlphaFadeSystem;
import app.battle4.BattleWaveController;
import app.battle4.CameraSystem;
import app.battle4.ColorFadeSystem;
import app.battle4.ColorFlashSystem;
import app.battle4.ColorPulseSystem;
import app.battle4.CounterSystem;
import app.battle4.FadeOutSystem;
import app.battle4.HealthSystem;
import app.battle4.HpBarRenderer;
import app.battle4.LayerSystem;
import app.battle4.OrbCleanupTask;
import app.battle4.OrbLaunchController;
import app.battle4.PassiveTimerTask;
import app.battle4.RotationSystem;
import app.battle4.ScaleTweenSystem;
import app.battle4.SessionTimeoutSystem;
import app.battle4.ShakeSystem;
import app.battle4.ShieldDecaySystem;
import app.battle4.SortedRenderSystem;
import app.battle4.StageScheduler;
import app.battle4.StageSpawner;
import app.battle4.StoreResetTask;
import app.battle4.TextRenderer;
import app.battle4.TimeScaleComponent;
import app.battle4.TimerSystem;
import app.battle4.WeaponSystem;
import app.bounds.ServerTimeSync;
import app.game.GameApp;
import app.game3.BattleHero;
import app.pooled.PoolableEntity;
import app.registry.EntityRegistry;
import app.registry.GroupRegistry;
import app.registry.NameRegistry;
import app.game2.SoundManager;
import ecs.World;
import events.EntityEvent;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.BlinkSystem;
import systems.BoundedMovementSystem;
import systems.ChildCleanupSystem;
import systems.Context2;
import systems.CountdownSystem;
import systems.EffectApplySystem;
import systems.EffectRemoveSystem;
import systems.EventSystem;
import systems.FollowSystem;
import systems.MovementSystem;
import systems.ParticleSystem;
import systems.ParticleUpdateSystem;
import systems.PlaytimeSystem;
import systems.RowLayoutSystem;
import systems.ShapeDrawSystem;
import systems.ShapeRenderSystem;
import systems.TintSystem;

public class GameController implements ServerTimeSync.TimeListener {
   /**
    * Obtained from the service locator in setup; null until start2 runs.
    */
   public World engine;
   /**
    * Created in initSystems and added to the world as a system; addListener and removeListener use
    * it, so they need start2 to have run first.
    */
   public EventSystem entityWorld;
   /**
    * Set once setup finishes; it makes start2 run setup only once and lets update step the world.
    */
   private boolean initialized;
   public GameApp screen;
   private SoundManager soundManager;
   /**
    * Scaled time not yet used by a fixed step; after update's loop it is always below one step of
    * 1/60 s.
    */
   public float accumulator;
   private boolean paused;
   /**
    * Multiplier on frame time; setTimeScale caps it at 2.4.
    */
   private float timeScale = 1.0F;
   /**
    * Fixed steps run since the last resetClock, counted across frames.
    */
   long tickCount;
   private int stepCount;

   private void setup() {
      this.engine = ServiceLocator.get().getInstance(World.class);
      // initSystems calls addSystem on engine, so it must run after engine is assigned above.
      this.initSystems();
      this.engine.addManager(new GroupRegistry());
      this.engine.addManager(new NameRegistry());
      this.engine.addManager(new EntityRegistry());
      this.engine.addSystem(new OrbCleanupTask());
      this.engine.addSystem(new ColorPulseSystem());
      this.engine.addSystem(new EffectRemoveSystem());
      this.engine.addSystem(new Context2());
      this.engine.addSystem(new BoundedMovementSystem());
      this.engine.addSystem(new MovementSystem());
      this.engine.addSystem(new FollowSystem());
      this.engine.addSystem(new ChildCleanupSystem());
      this.engine.addSystem(new CountdownSystem());
      this.engine.addSystem(new ParticleUpdateSystem());
      this.engine.addSystem(new BattleWaveController());
      this.engine.addSystem(new StageScheduler());
      this.engine.addSystem(new StageSpawner());
      this.engine.addSystem(new StoreResetTask());
      this.engine.addSystem(new PassiveTimerTask());
      this.engine.addSystem(new HealthSystem());
      this.engine.addSystem(new ShieldDecaySystem());
      this.engine.addSystem(new WeaponSystem());
      this.engine.addSystem(new BlinkSystem());
      this.engine.addSystem(new ColorFlashSystem());
      this.engine.addSystem(new TintSystem());
      this.engine.addSystem(new ColorFadeSystem());
      this.engine.addSystem(new TimeScaleComponent());
      this.engine.addSystem(new SessionTimeoutSystem());
      this.engine.addSystem(new PlaytimeSystem());
      this.engine.addSystem(new ScaleTweenSystem());
      this.engine.addSystem(new OrbLaunchController());
      this.engine.addSystem(new RowLayoutSystem());
      this.engine.addSystem(new CounterSystem());
      this.engine.addSystem(new RotationSystem());
      this.engine.addSystem(new RowLayoutSystem());
      this.engine.addSystem(new AlphaFadeSystem());
      this.engine.addSystem(new ShakeSystem());
      this.engine.addSystem(new TimerSystem());
      this.engine.addSystem(new EffectApplySystem());
      this.engine.addPassiveSystem(new LayerSystem(), true);
      this.engine.addPassiveSystem(new SortedRenderSystem(), true);
      this.engine.addPassiveSystem(new CameraSystem(), true);
      this.engine.addPassiveSystem(new FadeOutSystem(), true);
      this.engine.addPassiveSystem(new ShapeDrawSystem(), true);
      this.engine.addPassiveSystem(new TextRenderer(), true);
      this.engine.addPassiveSystem(new ShapeRenderSystem(), true);
      this.engine.addPassiveSystem(new HpBarRenderer(), true);
      this.engine.addPassiveSystem(new ParticleSystem(), true);
      // initialize runs only after every manager and system has been added.
      this.engine.initialize();
      ServiceLocator.get().getInstance(SkeletonRegistry.class).initRenderer();
      // From here on, each server time report reaches onTimeReceived.
      ServiceLocator.get().getInstance(ServerTimeSync.class).addListener(this);
      // GameWorld reads the three registries added above, so this call must follow their
      // registration.
      GameWorld.initAssets(this.engine);
   }

   private void initSystems() {
      this.entityWorld = new EventSystem();
      this.entityWorld.addHandler(MessageEvent.class, new BattleScene());
      this.entityWorld.addHandler(EntityEvent.class, new GameEventHandler());
      this.entityWorld.addHandler(SpawnEvent.class, new SpellEffects());
      this.entityWorld.addHandler(EffectEvent.class, new EffectHandler());
      this.engine.addSystem(this.entityWorld);
   }

   public void resetClock() {
      // Starting the bank at one full step means the next unpaused update with a non-negative
      // delta runs at least one step.
      this.accumulator = 0.016666668F;
      this.tickCount = 0L;
   }

   public long currentTime() {
      // Debug mode reports wall-clock milliseconds; otherwise the value comes from the
      // PlaytimeSystem.
      return GameConfig.debugMode ? TimeUtils.millis() : this.engine.getSystem(PlaytimeSystem.class).getPlaytime();
   }

   @Override
   public void onTimeReceived(long time) {
      // Each time report clears canResume before event 4 carries the time onto the bus.
      GameGlobals.canResume = false;
      ServiceLocator.get().getInstance(EventBus.class).post(4, time);
   }

   public GameApp getScreen() {
      return this.screen;
   }

   public float getTimeScale() {
      return this.timeScale;
   }

   /** The world steps run in the current frame. */
   public int getStepCount() {
      return this.stepCount;
   }

   /**
    * Calls after the first do nothing; soundManager is looked up only after setup, and update
    * relies on it once initialized is true.
    */
   public void start2() {
      if (!this.initialized) {
         this.setup();
         this.initialized = true;
         this.soundManager = ServiceLocator.get().getInstance(SoundManager.class);
      }
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void pause() {
      this.pauseEvent(false);
   }

   /**
    * Sets paused and posts event 5 with the toast flag; resume clears paused but posts nothing.
    */
   public void pauseEvent(boolean showToast) {
      this.paused = true;
      ServiceLocator.get().getInstance(EventBus.class).post(5, showToast);
   }

   /**
    * Needs start2 first, since entityWorld is null until setup runs.
    */
   public void addListener(PoolableEntity listener) {
      this.entityWorld.queueEvent(listener);
   }

   public void resume() {
      this.paused = false;
   }

   public void removeListener(PoolableEntity listener) {
      this.entityWorld.dispatchEvent(listener);
   }

   public void setScreen(GameApp screen) {
      this.screen = screen;
   }

   public void setTimeScale(float scale) {
      // Only the upper end is limited: 3.0 becomes 2.4, while 0.5 or any lower value passes
      // through unchanged.
      this.timeScale = Math.min(2.4F, scale);
   }

   /**
    * Called once per frame with real seconds in delta; stepCount is cleared first, so getStepCount
    * reports zero for paused or uninitialized frames.
    */
   public void update(float delta) {
      this.stepCount = 0;
      if (!this.paused && this.initialized) {
         if (this.timeScale > 1.0F) {
            // The real, unscaled delta feeds the bonus: at scale 2 and a 0.016 s frame, hitBonus
            // grows by 0.016.
            ServiceLocator.get().getInstance(BattleHero.class).hitBonus += (this.timeScale - 1.0F) * delta;
         }

         delta *= this.timeScale;

         // Advance the world in fixed 1/60 s steps
         this.accumulator += delta;
         // Example at scale 1 with an empty bank: a 0.04 s frame runs two steps (bank 0.04, then
         // 0.0233) and leaves about 0.0067 s for the next frame.
         while (this.accumulator >= 0.016666668F) {
            ++this.tickCount;
            ++this.stepCount;
            // Each step sees the same fixed delta, whatever the frame rate or time scale.
            this.engine.setDelta(0.016666668F);
            this.engine.process();
            this.accumulator -= 0.016666668F;
            // The sound manager is updated once per world step, so a frame that runs several steps
            // updates it several times.
            this.soundManager.update();
         }

      }
   }
}
