/*
 * Drives a pet dive attack in three phases keyed on phase. Phase 1 eases the entity from its start
 * position to (targetX, targetY) along an arc over one second. Phase 2 wobbles its rotation for
 * one second, then spawns a decorator built from the pet's record and avatar and hides the entity
 * through tintA. Phase 3 slides that decorator right and damages each entity in targets once as
 * the decorator passes it. This action owns the decorator: releaseTarget destroys it and clears
 * hitList at start, before spawning, and on reset.
 */
package app.skill;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.ActorView;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;
import app.core.ScreenSize;

public class DiveBombAction extends BaseTask {
    public static final int typeId41 = IdGenerator.nextId();
    public float targetX;
    public float targetY;
    /**
     * Supplied by the caller and scanned on every phase 3 frame.
     */
    public SortableList<Entity> targets;
    public long damage;
    public int skillId;
    int phase;
    float startX;
    float startY;
    float elapsed;
    float diveSpeed;
    Entity target;
    /**
     * Entities already damaged, so each target is hit at most once per spawned decorator.
     */
    Array<Entity> hitList = new Array();

    public DiveBombAction() {
        this.typeId = typeId41;
    }

    private void releaseTarget() {
        if (this.target != null) {
            this.target.destroy();
            this.target = null;
        }

        this.hitList.clear();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.phase = 1;
        Range pos = Components.positions.get(e);
        this.startX = pos.min;
        this.startY = pos.max;
        SpriteState spriteState = Components.sprites.get(e);
        spriteState.originY = 0.0F;
        this.releaseTarget();
        this.elapsed = 0.0F;
    }

    /*
    * 俯冲轰炸：三阶段动画
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.elapsed += dt;
        Range pos = Components.positions.get(e);
        float t;
        Range targetPos;
        switch (this.phase) {
            case 1:
                // Dividing by 1.0 makes each of the first two phases last one second.
                t = this.elapsed / 1.0F;
                if (t < 1.0F) {
                    t = Interpolation.pow2Out.apply(t);
                    pos.min = this.startX + (this.targetX - this.startX) * t;
                    // The sine term lifts the path by up to 200 at mid-flight and is 0 at both
                    // ends; an eased t of 0.5 adds the full 200.
                    pos.max = this.startY + (this.targetY - this.startY) * t + MathUtils.sin(3.1415927F * t) * 200.0F;
                } else {
                    // Snapping to the exact target removes any leftover error from the last eased
                    // frame.
                    pos.min = this.targetX;
                    pos.max = this.targetY;
                    this.phase = 2;
                    this.elapsed = 0.0F;
                }
                break;
            case 2:
                t = this.elapsed / 1.0F;
                SpriteState spriteState = Components.sprites.get(e);
                if (t < 1.0F) {
                    // pow2In makes the wobble speed up: two full periods of ±30 degrees.
                    spriteState.rotation = MathUtils.sin(Interpolation.pow2In.apply(t) * 6.2831855F * 2.0F) * 30.0F;
                } else {
                    spriteState.rotation = 0.0F;
                    this.releaseTarget();
                    SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                    PetTable3.PetInfo pet = profile.pets.getPet(this.skillId);
                    PetTable3.PetRecord current = pet.getCurrentRecord();
                    PetTable3.PetRecord record;
                    // Falls back to the first record when the pet has no current record.
                    if (current == null) {
                        record = pet.records.get(0);
                    } else {
                        record = current;
                    }

                    AvatarTable.AvatarInfo avatar = profile.resources.get(record.rewardDrop);
                    this.target = EntityFactory.createDecorator(world, this.targetX, this.targetY, avatar.skeleton, "move", avatar.width, avatar.height);
                    ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, this.target);
                    ActorView view = GameWorld.bulletPool.get(this.target);
                    view.model.getRootBone().setScale(0.5F);
                    view.effects.setTimeScale(3.0F);
                    view.layer = ActorView.RenderLayer.BACKGROUND;
                    this.phase = 3;
                    // The decorator's x speed per second is twice the record's star level.
                    this.diveSpeed = record.starLevel * 2;
                    // This multiplies the damage field in place, so from here on it holds the
                    // star-scaled value used for hits and gems.
                    this.damage *= (long)pet.starLevel;
                    // tintA 0 hides the acting entity while the decorator flies.
                    spriteState.tintA = 0.0F;
                }
                break;
            case 3:
                targetPos = Components.positions.get(this.target);
                targetPos.min += this.diveSpeed * dt;
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                int size = this.targets.size();

                for(int i = 0; i < size; ++i) {
                    Entity enemy = this.targets.get(i);
                    if (!this.hitList.contains(enemy, true)) {
                        Range enemyPos = Components.positions.get(enemy);
                        ActorView view = GameWorld.bulletPool.get(enemy);
                        // A hit occurs once the decorator's x passes the enemy's left edge; an
                        // enemy at 500 with width 60 is hit when the decorator exceeds 470.
                        if (enemyPos.min - view.width / 2.0F < targetPos.min) {
                            EntityFactory.createEffect(world, enemyPos.min, enemyPos.max, "barlong_explode");
                            this.hitList.add(enemy);
                            MessageEvent event = MessageEvent.create(4);
                            event.set(e, enemy, this.damage,2);
                            eventSystem.queueEvent(event);
                            // Gems are added with the same amount as the damage for each hit.
                            GameUtils.addGems(this.damage);
                        }
                    }
                }

                // This destroys the acting entity once the decorator is 100 past the right edge;
                // the decorator itself goes through releaseTarget.
                if (targetPos.min > ScreenSize.width + 100) {
                    e.destroy();
                }
        }

    }

    @Override
    public void reset() {
        // A reused instance then starts without the old decorator or hit list.
        super.reset();
        this.releaseTarget();
    }
}
