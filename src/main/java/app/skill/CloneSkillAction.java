/*
 * Takes a clone entity through three phases keyed on phase. After a "fx_clone" effect it stays
 * invisible for 0.4 s, then shows at half alpha while firing the bullet at skillIndex every delay
 * seconds, and finally fades and destroys itself at duration. time counts total lifetime and
 * delayTimer counts between shots. The caller sets delay, duration, skillIndex, level and seed
 * before start.
 */
package app.skill;

import app.task.BaseTask;
import app.task.IdGenerator;
import app.data.BulletTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.battle.GameUtils;
import app.slot.ActorView;
import app.geom.Range;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import app.core.Components;

public class CloneSkillAction extends BaseTask {
    public static final int typeId38 = IdGenerator.nextId();
    public float delay;
    public float duration;
    public int skillIndex;
    public int level;
    public long seed;
    int phase;
    float time;
    float delayTimer;

    public CloneSkillAction() {
        this.typeId = typeId38;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.time = 0.0F;
        this.delayTimer = 0.0F;
        // Alpha 0 hides the model until phase 1 ends.
        GameWorld.bulletPool.get(e).model.getColor().a = 0.0F;
        this.phase = 1;
        Range pos = Components.positions.get(e);
        EntityFactory.createEffect(world, pos.min + 10.0F, pos.max, "fx_clone");
    }

    /*
    * 0.4 秒后半透明显现，之后每隔 delay 秒发射一次子弹，
    * 最后渐隐并销毁实体
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.time += dt;
        this.delayTimer += dt;
        switch (this.phase) {
            case 1:
                // Phase 2 begins once time reaches 0.4.
                if (!(this.time < 0.4F)) {
                    GameWorld.bulletPool.get(e).model.getColor().a = 0.5F;
                    this.phase = 2;
                    // Setting delayTimer to a full delay makes the first shot fire on the next
                    // frame instead of one delay later.
                    this.delayTimer = this.delay;
                }
                break;
            case 2:
                if (this.delayTimer >= this.delay) {
                    // Subtracting keeps any overshoot, so the shot rhythm does not drift with
                    // frame length.
                    this.delayTimer -= this.delay;
                    Range pos = Components.positions.get(e);
                    ActorView view = GameWorld.bulletPool.get(e);
                    GameUtils.showReflexEffect(e, "attack_cri", false, false, 2.0F);
                    // The shot spawns 10 left of the clone's left edge; x 300 with width 80 gives
                    // 250.
                    float spawnX = pos.min - view.width / 2.0F - 10.0F;
                    float spawnY = pos.max;
                    BulletTable.Bullet bullet = ServiceLocator.get().getInstance(SaveProfile.class).bullets.get(this.skillIndex);
                    EntityFactory.createParticleEffect(world, spawnX, spawnY, bullet, this.seed, this.level, false);
                    if (bullet.launchSfx != null) {
                        ServiceLocator.get().getInstance(SoundManager.class).playSound(bullet.launchSfx);
                    }
                }

                // Phase 3 starts once less than 0.5 s remains; a shot may still have fired earlier
                // in the same frame.
                if (this.time > this.duration - 0.5F) {
                    this.phase = 3;
                }
                break;
            case 3:
                // Alpha equals the remaining time, clamped at 0, so it falls from about 0.5 to 0
                // over the final half second; 0.3 s left gives 0.3.
                GameWorld.bulletPool.get(e).model.getColor().a = Math.max(0.0F, this.duration - this.time);
                if (this.time >= this.duration) {
                    e.destroy();
                }
        }

    }
}
