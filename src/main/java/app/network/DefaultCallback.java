/*
 * Accepts any response without reading it and always answers true.
 */
package app.network;

import com.badlogic.gdx.Net;

import game.net.InstructionParams;

public class DefaultCallback implements ResponseCallback {

    @Override
    public boolean onResponse(Net.HttpResponse resp, InstructionParams param) {
        return true;
    }
}
