/*
 * Drives the save profile's update each frame with a delta slowed by the controller's time scale.
 * Scales above 1 divide the delta: scale 2 with delta 0.016 passes 0.008. Scales of 1 or less pass
 * it unchanged. elapsedTime counts unscaled world time.
 */
package app.battle4;

import app.game2.GameController;
import app.game2.SaveProfile;
import app.core.ServiceLocator;
import ecs.CameraRig;
import ecs.Clock;
import game.action.OneShotAction;

public class TimeScaleComponent extends OneShotAction {
    SaveProfile gameState;
    Clock gameClock;
    CameraRig cameraRig;
    float elapsedTime;

    @Override
    protected void onOneShot() {
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        float ts = controller.getTimeScale();
        float d = world.delta;
        if (ts > 1) {
            d *= 1 / ts;
        }
        gameState.update(d);
        elapsedTime += world.delta;
    }
    @Override protected void initialize() {
        super.initialize();
        // Services are fetched once here, so onOneShot relies on initialize having run first.
        gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        gameClock = world.getClock();
        cameraRig = world.getCameraRig();
    }
}
