/*
 * Delivers an HTTP error response to a listener, first posting event 10055 on the shared event bus
 * when the listener's showLoading flag is set.
 */
package game.net;

import com.badlogic.gdx.Net;

import app.core.EventBus;
import app.core.ServiceLocator;

class HttpErrorRunnable implements Runnable {
    final HttpListener listener;
    final Net.HttpResponse response;

    HttpErrorRunnable(HttpListener listener, Net.HttpResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (listener.showLoading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
        }
        // Without a callback, only the bus event above happens.
        if (listener.callback != null) {
            listener.callback.onHttpError(response);
        }
    }
}
