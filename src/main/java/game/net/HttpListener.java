/*
 * Receives the three outcomes of one request from Gdx.net and forwards each one through
 * postRunnable, so callbacks and EventBus posts run on the application thread. It carries the
 * dispatcher, the caller's callback and the loading flag that those runnables read.
 */
package game.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

class HttpListener implements Net.HttpResponseListener {
    final CommandDispatcher dispatcher;
    final ResponseCallback callback;
    final boolean showLoading;

    HttpListener(CommandDispatcher dispatcher, ResponseCallback callback, boolean showLoading) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.showLoading = showLoading;
    }

    @Override
    public void cancelled() {
        Gdx.app.postRunnable(new CancelRunnable(this));
    }

    @Override
    public void failed(Throwable cause) {
        Gdx.app.postRunnable(new FailureRunnable(this, cause));
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse server) {
        // The body is read here as a string before the status check, so SuccessRunnable gets text
        // and never reads the response itself.
        String result = server.getResultAsString();
        if (CommandDispatcher.debugEnabled) {
            System.out.println("result=" + result);
        }
        // Only a status code of -1 goes to HttpErrorRunnable. Every other code, including 4xx and
        // 5xx, reaches handleResponse as a normal reply.
        if (server.getStatus().getStatusCode() == -1) {
            Gdx.app.postRunnable(new HttpErrorRunnable(this, server));
        } else {
            Gdx.app.postRunnable(new SuccessRunnable(this, server, result));
        }
    }
}
