/*
 * Moves the tutorial overlay's current step to the given actor, but only in debug mode and only
 * for a Hittable actor. It reaches the overlay through the GameController screen found via
 * ServiceLocator.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.core.ServiceLocator;
import app.endless.MenuNavigator;
import app.game.GameApp;
import app.game2.GameController;
import app.hit.Hittable;

public class ActorRemover {

    public static boolean focusActor(Actor actor) {
        if(!app.game2.GameConfig.debugMode) return false;
        if(actor==null)
            return false;
        if(!(actor instanceof Hittable))
            return false;
        GameApp game = ServiceLocator.get().getInstance(GameController.class).screen;
        MenuNavigator.NavigateInfo info = game.getHud().getTutorialOverlay().findInfo(actor);
        // Returns false when the overlay has no entry for this actor.
        if(info!=null) {
            game.getHud().getTutorialOverlay().setCurrent(info,false);
            return true;
        }
        return false;


    }

}
