package game.net;

import app.di.EventBus;
import app.di.ServiceLocator;

class CancelRunnable implements Runnable {
    final HttpListener listener;

    CancelRunnable(HttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.showLoading) {
            ServiceLocator.getInjector().getInstance(EventBus.class).post(10055, null);
        }
        if (listener.callback != null) {
            listener.callback.cancelled();
        }
    }
}
