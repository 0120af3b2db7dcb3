package base;

import app.game.GameApp;

/**
 * A game entity that needs the application; GameApp hands itself over when the game starts.
 */
public interface AppEntity {
    void setApp(GameApp app);
}
