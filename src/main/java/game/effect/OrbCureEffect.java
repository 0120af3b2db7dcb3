/*
 * Periodic healing orbit. step zeroes healTimer and then hands off to OrbitSkill.step. updateOrbit
 * adds frame time to healTimer. Whenever healTimer passes the interval in parami2, it heals
 * parami1 percent of max HP, plays a framed "fx_orb_cure" effect and, unless loading, spawns a
 * green "+N" label above the entity.
 */
package game.effect;

import app.battle.GameUtils;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.geom.Health;
import app.geom.Range;
import app.geom.Vector3Data;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class OrbCureEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    private float healTimer;

    public OrbCureEffect() { typeId = TYPE_ID; }

    @Override public void step(World world, Entity entity, float time)
    {
        healTimer = 0f;
        super.step(world, entity, time);
    }

    @Override
    public boolean updateOrbit(World world, Entity self, float time) {
        healTimer += time;
        // Subtracts the interval instead of zeroing, so leftover time carries over: with an
        // interval of 2, a healTimer of 2.3 leaves 0.3. At most one heal happens per call.
        if (healTimer > (float) sprite.getParami2()) {
            healTimer -= (float) sprite.getParami2();
            // 회복
            Health hp = Components.healths.get(self);
            if (hp != null) {
                // parami1 is a percentage: maxHp 5000 with parami1 10 heals 500.
                float healAmount = hp.maxHp * sprite.getParami1() / 100f;
                Range range = Components.positions.get(self);
                hp.heal(healAmount);

                GameUtils.applyEffectToTarget(world, self,
                    EffectFactory.obtainFramedSprite(
                        "fx_orb_cure", 117, 258, 0f, 20f, 0.84f, 0.3f));

                // 플로팅 텍스트
                if (!GameGlobals.isLoading) {
                    BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getSysFont();
                    // The cast truncates the amount, so a heal of 500.7 is displayed as "+500".
                    String text = "+" + GameUtils.formatCompactNumber((long)healAmount);
                    // The shared layout is overwritten by setText, so its width and height are
                    // read right after for this label only.
                    GlyphLayout layout = GameData.glyphLayout;
                    layout.setText(font, text);
                    // Centres the label on the entity's x, with its left edge clamped to 1150 or
                    // less. The label sits 20 plus the text height above the entity's y.
                    Entity floatText = EntityFactory.createLabelText(world, font,
                        Math.min(1150, range.min - layout.width * 0.5f), range.max + 20f + layout.height,
                        text, Color.GREEN, 2f);
                    Vector3Data velocity = world.createComponent(Vector3Data.class);
                    velocity.y = 50f;
                    floatText.add(velocity);
                    floatText.init();
                }
            }
        }
        // Returns false on every call, so the heal never ends the orbit from here.
        return false;
    }
}
