/*
 * Delivers a failed request on the application thread. It posts 10055 when the request was sent
 * with loading set, then passes the cause to the callback's failed method if a callback exists.
 */
package game.net;

import app.core.EventBus;
import app.core.ServiceLocator;

class FailureRunnable implements Runnable {
    final HttpListener listener;
    final Throwable cause;

    FailureRunnable(HttpListener listener, Throwable cause) {
        this.listener = listener;
        this.cause = cause;
    }

    @Override
    public void run() {
        if (listener.showLoading) {
            ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
        }
        if (listener.callback != null) {
            listener.callback.failed(cause);
        }
    }
}
