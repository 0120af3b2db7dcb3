/*
 * Runs a rain cloud for a set time. onStart lays out a row of cloud sprites and fixes a horizontal
 * zone from minX to maxX. onUpdate fades the clouds in, repeats the rain sound, and damages
 * targets inside the zone every spread seconds. It also slows those targets, fades the clouds out
 * and finally destroys the owning entity. Cloud sprites are tracked by id in rainDrops, which
 * clearDrops empties on start, at the end and on reset, so a reused task holds no stale clouds.
 */
package app.skill;

import app.collect.SortableList;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.LongArray;
import systems.Context2;
import systems.EventSystem;

/**
 * 前方天降雨，按间隔检测云下目标
 */
public class RainAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId(); // 获取唯一id
    /**
     * minX and maxX bound the zone by x position only. onStart replaces the values set by the
     * constructor.
     */
    public float duration, spread, fallSpeed = 4f, minX, maxX, dropDamage;
    public int hitCount, dropCount;
    public long damage;
    public SortableList<Entity> targets;
    public boolean hasGoddess;
    private float elapsed, spawnTimer, soundTimer;
    private LongArray rainDrops;
    public RainAction() {
        this.minX = ScreenSize.width * 0.7f;
        this.maxX = ScreenSize.width + 100;
        this.rainDrops = new LongArray();
        this.typeId = TYPE_ID;
    }
    // slot目标减速
    private void lowerTargetsInRange() {
        // This runs every frame, so each target in the zone loses dropDamage from buffSpeed on
        // every frame it stays inside. Nothing here adds the amount back.
        int count = targets.size();
        for(int i = 0; i < count; i++) {
            Entity target = targets.get(i);
            Range positionC = Components.positions.get(target);
            if(positionC.min > minX && positionC.min < maxX) {
                ActorState healthC = GameWorld.hitPool.get(target);
                healthC.buffSpeed -= dropDamage;
            }
        }
    }
    // 移除所有雨滴
    private void clearDrops() {
        int count = rainDrops.size;
        for(int i = 0; i < count; i++) {
            long uid = rainDrops.get(i);
            GameWorld.skinAtlas.removeById(uid);
        }
        this.rainDrops.clear();
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        this.elapsed = 0f;
        this.spawnTimer = 0f;
        this.soundTimer = 0f;
        this.clearDrops();
        float width = 400f * this.fallSpeed;
        // The cloud count is fallSpeed rounded, with a minimum of one. A fallSpeed of 4 gives a
        // width of 1600, 4 clouds and a gap of 1600 / 4 * 0.7 = 280.
        int dropCount = Math.max(1, Math.round(width / 400f));
        float dropGap = width / dropCount * 0.7f; // 雨滴的间距
        float startX = ScreenSize.width - 200f;
        // This local minX is only the left limit for placing clouds. The field with the same name
        // is the damage zone set below.
        float minX = GameData.bottomMargin + 10f;
        if(this.hasGoddess) {
            this.minX = 30f;
            this.maxX = 300f;
            startX = 30f + 200f;
        } else {
            // Without the goddess, the zone reaches from fallSpeed * 390 left of the screen edge
            // to 100 past it, so it is 1660 wide for a fallSpeed of 4.
            this.minX = ScreenSize.width - this.fallSpeed * 390f;
            this.maxX = ScreenSize.width + 100;
        }
        for(int i = 0; i < dropCount; i++) {
            // If the next cloud would pass the left limit, it is pulled back to minX + 200 and i
            // is pushed to dropCount, which makes it the last cloud.
            if(startX - 200f < minX) {
                startX = minX + 200f;
                i = dropCount;
            }
            Entity eff = EntityFactory.createBasicEntity(world, startX, 340f, "cloud_rain", 622, 597, 34);
            SpriteState sprite = Components.sprites.get(eff);
            // Clouds start transparent, and onUpdate fades them in.
            sprite.tintA = 0f;
            this.rainDrops.add(eff.id);
            startX -= dropGap;
        }
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rain_drop.mp3");
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        this.elapsed += dt;
        this.spawnTimer += dt;
        // During the first second, alpha follows elapsed from 0 to 1. soundTimer only starts
        // counting after that.
        if(this.elapsed < 1f) { // 雨滴淡入
            for(int i = 0; i < this.rainDrops.size; i++) {
                long uid = this.rainDrops.get(i);
                Entity drop = GameWorld.skinAtlas.getEntity(uid);
                if(UiUtils.isActive(drop)) {
                    SpriteState sprite = Components.sprites.get(drop);
                    if(sprite != null) sprite.tintA = this.elapsed;
                }
            }
        } else this.soundTimer += dt;
        // The rain sound repeats once per second but stops when less than one second is left.
        if(this.elapsed + 1f < this.duration) { // 雨声
            if(this.soundTimer > 1f) {
                this.soundTimer -= 1f;
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rain_drop.mp3");
            }
        }
        // Damage ticks every spread seconds and the remainder carries over. At most one tick
        // happens per frame.
        if(this.spawnTimer > this.spread) {
            this.spawnTimer -= this.spread;
            EventSystem eventSystemS = world.getSystem(EventSystem.class);
            int count = this.targets.size(); // 检测所有敌人是否在云下
            for(int i = 0; i < count; i++) {
                Entity target = this.targets.get(i);
                Range positionC = Components.positions.get(target);
                if(positionC.min > this.minX && positionC.min < this.maxX) { // 敌人在云下
                    // When the list is the alien group, each target hit in the zone also calls
                    // healTargetsOfType with the same amount.
                    if(GameWorld.alienGroup == this.targets) GameUtils.healTargetsOfType(3, this.damage);
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, this.damage, 2);
                    eventSystemS.queueEvent(event);
                }
            }
            if(this.hasGoddess) { // 检测goddess是否在云下
                Entity goddess = GameGlobals.roadSprite;
                if(goddess != null) {
                    Range positionC = Components.positions.get(goddess);
                    if(positionC.min > this.minX && positionC.min < this.maxX) {
                        MessageEvent event = MessageEvent.create(4);
                        event.set(entity, goddess, this.damage, 1);
                        eventSystemS.queueEvent(event);
                    }
                }
            }
        }
        this.lowerTargetsInRange();
        // In the last half second, alpha is pow2Out of the time left. For example, 0.25 s left
        // gives 1 - 0.75² = 0.4375. Alpha is clamped at 0.
        if(this.elapsed + 0.5f > this.duration) {
            for(int i = 0; i < this.rainDrops.size; i++) {
                long uid = this.rainDrops.get(i);
                Entity drop = GameWorld.skinAtlas.getEntity(uid);
                if(UiUtils.isActive(drop)) { // 雨滴淡出
                    SpriteState sprite = Components.sprites.get(drop);
                    if(sprite != null) {
                        sprite.tintA = Math.max(0f, Interpolation.pow2Out.apply(this.duration - this.elapsed));
                    }
                }
            }
        }
        // The task ends by destroying its own entity instead of advancing.
        if(this.elapsed > this.duration) { // 销毁雨
            this.clearDrops();
            entity.destroy();
        }
    }
    @Override
    public void reset() {
        super.reset();
        // Removes any clouds still alive when the task is recycled before it finishes.
        this.clearDrops();
    }
}
