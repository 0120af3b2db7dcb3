/*
 * Runs a received reply on the application thread. It posts 10055 when the request was sent with
 * loading set, then passes the body to the dispatcher's handleResponse.
 */
package game.net;

import com.badlogic.gdx.Net;

import app.core.EventBus;
import app.core.ServiceLocator;

class SuccessRunnable implements Runnable {
    final HttpListener listener;
    final Net.HttpResponse response;
    final String content;

    SuccessRunnable(HttpListener listener, Net.HttpResponse response, String content) {
        this.listener = listener;
        this.response = response;
        this.content = content;
    }

    @Override
    public void run() {
        if (listener.showLoading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
        }
        // Any exception from reply handling, such as a missing scc field, is only printed, and the
        // callback gets no call in that case.
        try {
            listener.dispatcher.handleResponse(
                    response,
                    content, listener.callback
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
