/*
 * Heals once per whole second, each time by a third of linkedHp + bonus through
 * GameUtils.healWithEffect, and advances after the third heal. One accumulator drives both the
 * heals and the end.
 */
package app.skill;

import app.battle.GameUtils;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Life link of a caster with its lane target, for a few seconds: each second the caster takes
 * back the linked share of the target's life plus the rolled bonus as health.
 */
public class LifeLinkSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // Seconds the link lasts.
    private static final int LINK_SECONDS = 3;

    public int linkType;
    public long linkedHp;
    public long bonus;

    private float elapsed;
    private int ticks;

    public LifeLinkSkill() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        ticks = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // Subtracting 1 keeps the leftover time, and at most one heal happens per update.
        if (elapsed >= 1f) {
            elapsed -= 1f;
            ticks++;
            // This is integer division: 100 + 11 gives 37 per tick, but 100 gives 33 per tick, 99
            // in all, and the remainder is lost.
            GameUtils.healWithEffect(world, entity, (linkedHp + bonus) / LINK_SECONDS);
            if (ticks >= LINK_SECONDS) {
                advance(world, context, entity, delta);
            }
        }
    }
}
