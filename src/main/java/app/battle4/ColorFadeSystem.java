/*
 * Fades the colour of actors that carry a FloatTween by writing an interpolated value into the
 * green and blue channels, leaving red and alpha. With linear interpolation and factor 0.5, at
 * elapsed 0.25 both channels are 0.5. Elapsed is checked before it is increased, so the last step
 * can give a progress slightly above 1.
 */
package app.battle4;

import com.badlogic.gdx.graphics.Color;

import app.game2.GameWorld;
import app.slot.ActorView;
import app.slot.FloatTween;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

public class ColorFadeSystem extends EachTargetAction {
    public ColorFadeSystem() {
        super(Aspect.all(FloatTween.class, ActorView.class));
    }

    @Override
    protected void onEachTarget(Entity e) {
        FloatTween tw = GameWorld.sparkPool.get(e);
        if (tw.elapsed < tw.factor) {
            tw.elapsed += world.delta;
            float progress = tw.elapsed / tw.factor;
            ActorView view = GameWorld.bulletPool.get(e);
            if (view.model != null) {
                Color tc = view.model.getColor();
                tc.b = tc.g = tw.interpolation.apply(progress);
            }
        }
    }
}
