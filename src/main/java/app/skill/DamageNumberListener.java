package app.skill;

import app.battle2.MessageEvent;
import app.core.Components;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.geom.Health;
import app.geom.Range;
import app.geom.TextLabel;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import ecs.Entity;
import ecs.World;
import systems.EventSystem;

/**
 * Shows a countdown label above the entity.
 *
 * <p>Each second, it decrements {@link #remaining} and updates the {@link TextLabel}.
 * When the count reaches zero, it queues a {@link MessageEvent} of type 4 that deals
 * five times the entity's max HP, and reports the action complete.</p>
 */
public class DamageNumberListener extends ActionNode {

    /** Unique node type identifier. */
    public static final int typeId49 = IdGenerator.nextId();

    /** Remaining count, decremented by 1 every second. */
    public int remaining;
    /** Elapsed time since the last tick, used to decrement {@link #remaining} every 1 second. */
    private float tickTimer;
    /** Reference to the dedicated text entity, or {@code null} if not yet created. */
    private Entity textEntity;

    /** Constructs a DamageNumberListener with its registered type ID assigned. */
    public DamageNumberListener() {
        this.typeId = typeId49;
    }

    /**
     * Removes the current text entity from the world and nulls out the reference.
     * Safe to call if no text entity exists.
     */
    private void releaseText() {
        if (textEntity != null) {
            textEntity.destroy();
            textEntity = null;
        }
    }

    /** On enter: no-op. */
    @Override
    public void enter(World world, Entity owner, float deltaTime) {
    }

    /** On chain: no-op. */
    @Override
    public void chain(World world, Entity owner, ActionNode node) {
    }

    /**
     * On step: release any existing text, create a new off-screen text entity with
     * a {@link Range} and a white {@link TextLabel} showing the current {@link #remaining} count.
     */
    @Override
    public void step(World world, Entity owner, float deltaTime) {
        // Each step replaces any earlier label, so repeated steps never leave stale text entities
        // behind.
        releaseText();
        textEntity = world.createEntity();

        Range pos = world.createComponent(Range.class);
        // The label starts far off-screen and is moved above the owner by the first check.
        pos.min = -10000;
        pos.max = -10000;
        textEntity.add(pos);

        TextLabel label = world.createComponent(TextLabel.class);
        label.font = ServiceLocator.get().getInstance(GameAssets.class).getDialogFont();
        label.tint.set(Color.WHITE);
        label.lineSpacing = -1;
        label.text = String.valueOf(remaining);
        textEntity.add(label).init();
    }

    /**
     * Per-frame update: accumulate time, keep the text entity above the owner,
     * and decrement {@link #remaining} every second. When the counter hits zero,
     * queue a damage MessageEvent (type 4) and return {@code true} (action complete).
     *
     * @return {@code true} when {@link #remaining} reaches 0, {@code false} otherwise
     */
    @Override
    public boolean check(World world, Entity owner, float deltaTime) {
        tickTimer += deltaTime;
        Range heroPos = Components.positions.get(owner);
        // check assumes step has already created the text entity.
        Range textPos = Components.positions.get(textEntity);
        ActorView anim = GameWorld.bulletPool.get(owner);

        textPos.min = heroPos.min;
        // height scales the offset here: the label sits 60 percent of it plus 30 units above the
        // owner.
        textPos.max = heroPos.max + anim.height * 0.6f + 30f;

        if (tickTimer >= 1f) {
            // Subtracting 1 keeps leftover time, so the count stays on a one-second cadence.
            tickTimer -= 1f;
            remaining--;
            TextLabel label = Components.textLabels.get(textEntity);
            label.text = String.valueOf(remaining);

            // The test is for exactly zero; a remaining value that starts at zero or below passes
            // zero without firing and keeps falling.
            if (remaining == 0) {
                Health health = Components.healths.get(owner);
                MessageEvent event = MessageEvent.create(4);
                // Damage is five times max HP, truncated to a long.
                event.set(null, owner, (long) (health.maxHp * 5f), 0);
                world.getSystem(EventSystem.class).queueEvent(event);

                return true;
            }
        }
        return false;
    }

    /** On reset: delegates to super, then calls {@link #releaseText()}. */
    @Override
    public void reset() {
        super.reset();
        // The label is removed on reset, since finishing does not remove it.
        releaseText();
    }

}
