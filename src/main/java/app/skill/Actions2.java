/*
 * Static factories that take reusable task objects from PooledObjects, fill in their parameters
 * and return them as BaseTask. Popup is the one task written out here. Its onStart spawns and
 * tints an effect entity. Its onUpdate raises and fades that effect, and finally destroys both the
 * effect and the entity running the task.
 */
package app.skill;

import com.badlogic.gdx.graphics.Color;

import app.core.Components;
import app.data.LevelTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Task factories used by the skills, next to PooledObjects; each builds its task from the pools.
 */
public class Actions2 {

    /**
     * A popup of the given colour (RGBA8888) and scale at (x, y): it rises and fades out. Run it
     * with UiUtils.spawn.
     */
    public static BaseTask createPopup(long color, float x, float y, float scale) {
        // A pooled Popup may be a reused one, so every public field is set here; onStart resets
        // elapsed.
        Popup temp = PooledObjects.obtain(Popup.class);
        temp.color = color;
        temp.x = x;
        temp.y = y;
        temp.scale = scale;
        return temp;
    }

    /**
     * The hero's jump to the given lane, taking duration seconds.
     */
    public static BaseTask switchHero(int line, float duration) {
        // The pooled factory takes duration before line.
        return PooledObjects.obtainLineJump(duration, line);
    }

    /**
     * The visual of a spell on its target: it shows for duration seconds and fades out; the
     * effect, owner and flag are what the caster passes, the buff itself is the caster's.
     */
    public static BaseTask createSpellEffect(float duration, LevelTable.LevelInfo effectInfo, Entity owner, boolean follow) {
        return PooledObjects.criticalPop(duration);
    }

    /**
     * The entity flies from (startX, startY) to (targetX, targetY) in duration seconds; on
     * arrival it works on the defenders within radius in the given mode (as SpellEffectAction),
     * with the damage. The scale is the visual's and is already on the entity.
     */
    public static BaseTask moveTo(float duration, float startX, float startY, float targetX, float targetY, long damage, float radius,
        int mode, float scale) {
        // The argument order differs from this method's: radius comes before duration, the two
        // null slots are fixed, and the target group is always GameWorld.defenderGroup.
        return PooledObjects.createFallSpell(startX, startY, targetX, targetY, radius, duration, damage, null, null,
            GameWorld.defenderGroup, mode);
    }

    /**
     * The popup made by createPopup.
     */
    public static class Popup extends BaseTask {
        /**
         * TYPE_ID is taken once per class from IdGenerator and set in the constructor, so every
         * Popup shares it.
         */
        public static final int TYPE_ID = IdGenerator.nextId();

        // Seconds the popup lives, and how far it rises in that time.
        private static final float LIFETIME = 0.8f;
        private static final float RISE = 60f;

        public long color;
        public float x;
        public float y;
        public float scale;

        private Entity popup;
        private float elapsed;

        public Popup() {
            this.typeId = TYPE_ID;
        }

        @Override
        protected void onStart(World world, Context2 context, Entity entity, float delta) {
            // elapsed must be reset, because a pooled instance keeps its values from an earlier
            // run.
            elapsed = 0;
            // The effect entity may be null, so every later use of it is guarded.
            popup = EntityFactory.createEffectByName(world, x, y, "fx_popup", scale);
            if (popup != null) {
                Color tint = new Color();
                // The cast keeps the low 32 bits of color as RGBA8888; for example, 0xFF0000FF
                // gives red 1, green 0, blue 0 and alpha 1. Only rgb is applied, because onUpdate
                // drives the alpha through the fade.
                Color.rgba8888ToColor(tint, (int) color);
                SpriteState sprite = Components.sprites.get(popup);
                sprite.tintR = tint.r;
                sprite.tintG = tint.g;
                sprite.tintB = tint.b;
            }
        }

        @Override
        public void onUpdate(World world, Context2 context, Entity entity, float delta) {
            elapsed += delta;
            // t runs from 0 to 1 over the lifetime and is capped at 1; after 0.4 s, t is 0.5.
            float t = Math.min(1f, elapsed / LIFETIME);
            if (popup != null && popup.id != -1) {
                // At t = 0.5, max is y + 30 and tintA is 0.5; at t = 1, max is y + 60 and tintA is
                // 0.
                Components.positions.get(popup).max = y + RISE * t;
                Components.sprites.get(popup).tintA = 1f - t;
            }
            // At the end of the lifetime the effect is destroyed and the reference cleared, so a
            // reused Popup starts without it; the entity running this task is then destroyed too.
            if (t >= 1f) {
                if (popup != null && popup.id != -1) {
                    popup.destroy();
                }
                popup = null;
                entity.destroy();
            }
        }
    }
}
