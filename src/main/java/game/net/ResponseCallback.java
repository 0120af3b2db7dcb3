/*
 * Lets callers of CommandDispatcher.post learn the outcome of a request. Every method is called on
 * the application thread, each for one path of reply handling.
 */
package game.net;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

public interface ResponseCallback {
    void onServerOk(Net.HttpResponse server, JsonValue dataObject);
    void onSuccess(Net.HttpResponse server, JsonValue dataObject);
    void onInstructionsApplied(Net.HttpResponse server);
    void cancelled();
    void onHttpError(Net.HttpResponse response);
    void failed(Throwable t);
}
