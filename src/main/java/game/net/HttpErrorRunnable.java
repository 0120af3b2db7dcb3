/*
 * Passes a response whose status code was -1 to the callback's onHttpError on the application
 * thread. When the callback is null, nothing happens.
 */
package game.net;

import com.badlogic.gdx.Net;

class HttpErrorRunnable implements Runnable {
    final HttpListener listener;
    final Net.HttpResponse response;

    HttpErrorRunnable(HttpListener listener, Net.HttpResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onHttpError(response);
        }
    }
}
