/*
 * Carries one authentication request's activity, key, app id, open id, token and result callback
 * through an ordered list of interceptors. Each interceptor reads what it needs through the
 * getters and calls proceed to hand over to the next one. An interceptor that returns without
 * proceeding ends the chain there. Failure is reported through getCallback by the interceptors
 * themselves.
 */
package app.auth;

import android.app.Activity;

import java.util.List;

import game.auth.interceptors.Interceptor;

/**
 * The chain of the authentication check: it runs its interceptors in order, each of which calls
 * proceed() to hand over to the next one. When the last one proceeds, the check has passed.
 */
public class AuthContext implements Interceptor.Chain {

    public interface Callback {
        void verifySuccess();

        void verifyFailed(int code);
    }

    private final Activity activity;
    private final String key;
    private final String appId;
    private final String openId;
    private final String token;
    private final Callback callback;
    private final List<Interceptor<AuthContext>> interceptors;
    /**
     * Position of the next interceptor to run. It only grows, so one context runs its chain once.
     */
    private int index;

    public AuthContext(Activity activity, String key, String appId, String openId, String token, Callback callback,
            List<Interceptor<AuthContext>> interceptors) {
        this.activity = activity;
        this.key = key;
        this.appId = appId;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
        this.interceptors = interceptors;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public Callback getCallback() {
        return callback;
    }

    @Override
    public void proceed() {
        // Proceeding past the last interceptor reports success. With a null callback the chain
        // ends silently.
        if (index < interceptors.size()) {
            interceptors.get(index++).intercept(this);
        } else if (callback != null) {
            callback.verifySuccess();
        }
    }
}
