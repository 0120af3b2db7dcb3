/*
 * Callback for an HTTP response together with its instruction parameters.
 */
package app.network;

import com.badlogic.gdx.Net;

import game.net.InstructionParams;

public interface ResponseCallback {
    boolean onResponse(Net.HttpResponse resp, InstructionParams param);

}
