/*
 * Turns the entity into a summoned hero clone. On start it caches the entity's state, position,
 * view and state stack, hides the model, spawns a summon effect with a sound, and looks up the
 * attack bullet in the save profile by skinFrames.heroBullet. Each update, unless the actor is
 * paused or the BattleHero is guarding, it waits out a 0.2 s fade-in, shows the model, and runs
 * the helper actions. Every interval seconds it attacks the target set through setTarget. An
 * attack may queue a lane switch, applies a rolled spell, plays an attack animation, and fires one
 * to three bullets depending on a rolled count.
 */
package app.skill;

import app.ai.Action2;
import app.ai.LockTargetAction;
import app.ai.SupportAction;
import app.battle.GameUtils;
import app.battle.SpellEffects;
import app.bounds.MathHelper;
import app.core.Components;
import app.core.ServiceLocator;
import app.data.BulletTable;
import app.data.PetTable2;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.StateStack;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import systems.Context2;

public class CloneAction extends BaseTask {
    public static final int typeId77 = IdGenerator.nextId();
    /**
     * Pet data that supplies the skill roll, the bullet count roll and the bullet key used in
     * onStart.
     */
    public PetTable2.PetInfo skinFrames;

    //state
    private ActorState heroState;
    private Range heroPosition;
    private ActorView heroAnimation;
    private StateStack heroView;
    private Entity sourceHero;

    /**
     * onStart sets tickTimer to 1, well above the default interval. Only one interval is
     * subtracted per update, so after the fade-in several consecutive frames attack until that
     * backlog drains.
     */
    private float tickTimer;
    private float fadeTimer;

    public float interval=0.15f;
    public float threshold=0.5f;

    public BulletTable.Bullet cloneAnimation;

    private int spawnCount;

    private BattleHero spellCaster;

    /**
     * Helper actions run in list order each frame; the first one whose update returns true skips
     * the rest for that frame. onStart points them at this entity.
     */
    Array<Action2> effects = new Array<Action2>();

    public CloneAction() {
        typeId = typeId77;

        effects.add(new SupportAction());
        effects.add(new LockTargetAction(10));
    }

    private void drawStatus(World world) {
        Entity currentTarget=target;
        // A null or dead target skips the attack, but onUpdate has already consumed the interval.
        if(currentTarget==null||currentTarget.id==-1)
            return;

        // The target's lane comes from the coin pool when the target is the road sprite, and from
        // its ActorState tickCount otherwise. A lane that differs from the hero's may queue a
        // switch.
        int targetLine=GameGlobals.roadSprite==currentTarget?GameWorld.coinPool.get(currentTarget).line:GameWorld.hitPool.get(currentTarget).tickCount;
        trySwitchHero(targetLine);

        int skill=skinFrames.heroSkills.roll();
        SpellEffects.applySpell(world,sourceHero,currentTarget,heroState,skill,skinFrames);

        // 播放攻击动画
        heroAnimation.playAnimationScaled(1,GameData.attackAnimations.get(MathHelper.randomInt(GameData.attackAnimations.size-1)),false,2);

            /*
             * 施放英雄技能
             */
        int bulletCount=skinFrames.bulletCount.roll();
        // Damage is rolled once and shared by every bullet of this attack.
        long damage=(long)(heroState.rollFinalDamage());
        // A count of 1 fires on the hero's own lane, 2 adds the lane from getHeroRollCount, and 3
        // fires on lanes 1, 2 and 3; any other count fires nothing. Each bullet starts 80 units
        // left of the hero and 30 above the lane offset.
        switch (bulletCount) {
            case 1:
                EntityFactory.createParticleEffect(
                        world,
                        heroPosition.min +-80,
                        GameUtils.getLineOffset(heroState.tickCount)+30,
                        cloneAnimation,
                        damage,
                        heroState.tickCount,
                        false);
                break;
            case 2:
                int roll2line = GameUtils.getHeroRollCount(heroState.tickCount);
                EntityFactory.createParticleEffect(
                        world,
                        heroPosition.min +-80,
                        GameUtils.getLineOffset(heroState.tickCount)+30,
                        cloneAnimation,
                        damage,
                        heroState.tickCount,
                        false);
                EntityFactory.createParticleEffect(
                        world,
                        heroPosition.min +-80,
                        GameUtils.getLineOffset(roll2line)+30,
                        cloneAnimation,
                        damage,
                        roll2line,
                        false);
                break;
            case 3:
                EntityFactory.createParticleEffect(world,
                        heroPosition.min + -80,
                        GameUtils.getLineOffset(1) + 30,
                        cloneAnimation,
                        damage,
                        1,
                        false);
                EntityFactory.createParticleEffect(world,
                        heroPosition.min + -80,
                        GameUtils.getLineOffset(2) + 30,
                        cloneAnimation,
                        damage,
                        2,
                        false);
                EntityFactory.createParticleEffect(world,
                        heroPosition.min + -80,
                        GameUtils.getLineOffset(3) + 30,
                        cloneAnimation,
                        damage,
                        3,
                        false);
                break;
            default:
                return;
        }
    }

    private void updateEffects(World world, Context2 ec, Entity entity, float delta) {
        for (int i = 0; i < effects.size; i++) {
            if (effects.get(i).update(world, delta)){
                return;
            }
        }
    }

    /**
     * Needs onStart to have run first, because heroView is assigned there.
     */
    public void addAction(BaseTask action) {
        heroView.pushState(action);
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    /**
     * Refuses when the hero is already on that lane, or when less than 3000 ms have passed since
     * the last accepted switch. Otherwise it pushes a 0.3 s switchHero task. lastSwitch starts at
     * 0, so the first switch passes the time check.
     */
    public boolean trySwitchHero(int lineNumber){
        if(lineNumber==heroState.tickCount)
            return false;

        long time= TimeUtils.millis();

        if(time-lastSwitch<3000){
            return false;
        }

        addAction(Actions2.switchHero(lineNumber,.3f));
        lastSwitch=time;
        return true;
    }

    private long lastSwitch;
    public Entity target;

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        spellCaster= ServiceLocator.get().getInstance(BattleHero.class);
        heroState = GameWorld.hitPool.get(entity);
        heroPosition = Components.positions.get(entity);
        heroAnimation = GameWorld.bulletPool.get(entity);
        heroView = Components.stateStacks.get(entity);

        //record states
        spawnCount=0;
        sourceHero=entity;

        //淡出英雄
        heroAnimation.model.getColor().a = 0;
        //播放召唤动画
        EntityFactory.createEffectByName(world,heroPosition.min, heroPosition.max+50, "fx_clone",3);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_clone_hero.mp3");

        tickTimer = 1f;
        fadeTimer = 0;

        //配置英雄攻击子弹
        cloneAnimation=ServiceLocator.get().getInstance(SaveProfile.class).bullets.get(skinFrames.heroBullet);

        for (int i = 0; i < effects.size; i++) {
            Action2 action=effects.get(i);
            action.setTarget(entity);
        }
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        // Returning early freezes both timers, so the fade-in and attack cadence resume where they
        // stopped.
        if (heroState.paused||spellCaster.guard)
            return;

        tickTimer+=delta;
        if ((fadeTimer+=delta) < 0.2f)  return;
        //启用曝光
        heroAnimation.model.getColor().a = 1;

        //更新状态机
        updateEffects(world, ec, entity, delta);

        final float idle_time = interval;
        float timer = tickTimer;
        // With an interval of 0.15 and tickTimer at 0.2, one attack fires and 0.05 carries over.
        if (timer > idle_time) {
            tickTimer = timer - idle_time;

            drawStatus(world);
        }
    }
}
