/*
 * Runs on the application thread after a request is cancelled. It posts 10055 when the request was
 * sent with loading set, then calls the callback's cancelled method if a callback exists.
 */
package game.net;

import app.core.EventBus;
import app.core.ServiceLocator;

class CancelRunnable implements Runnable {
    final HttpListener listener;

    CancelRunnable(HttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.showLoading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
        }
        if (listener.callback != null) {
            listener.callback.cancelled();
        }
    }
}
