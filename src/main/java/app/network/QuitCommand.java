/*
 * Handles a server instruction by closing the application; it ignores the response and parameters
 * and always returns true.
 */
package app.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import game.net.InstructionParams;

/**
 * Ends the game when the server sends the "quit" instruction.
 */
public class QuitCommand implements ResponseCallback {

    @Override
    public boolean onResponse(Net.HttpResponse resp, InstructionParams param) {
        Gdx.app.exit();
        return true;
    }
}
