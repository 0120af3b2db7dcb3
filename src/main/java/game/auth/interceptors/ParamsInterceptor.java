/*
 * Checks the auth context before the chain continues: key, activity, callback, appId, openId and
 * token must all be present, and empty strings count as missing.
 */
package game.auth.interceptors;

import android.text.TextUtils;

import com.vivo.unionsdk.p.b_2;
import com.vivo.unionsdk.utils.LOG;

import app.auth.AuthContext;

public class ParamsInterceptor implements Interceptor {
    public ParamsInterceptor() {
    }

    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.ParamsInterceptor", "params interceptor start !");
        AuthContext authContext = (AuthContext) chain;
        // Only the first missing value is recorded, in the order tested. An empty paramsError
        // means every check passed.
        String paramsError = "";
        if (TextUtils.isEmpty(authContext.getKey())) {
            paramsError = "key is null";
        } else if (authContext.getActivity() == null) {
            paramsError = "context is null";
        } else if (authContext.getCallback() == null) {
            paramsError = "callback is null";
        } else if (TextUtils.isEmpty(authContext.getAppId())) {
            paramsError = "appId is null";
        } else if (TextUtils.isEmpty(authContext.getOpenId())) {
            paramsError = "openId is null";
        } else if (TextUtils.isEmpty(authContext.getToken())) {
            paramsError = "token is null";
        }

        if (TextUtils.isEmpty(paramsError)) {
            LOG.i("Authentic.ParamsInterceptor", "params verify is ok !");
            chain.proceed();
        }else {
            LOG.i("Authentic.ParamsInterceptor", "params verify is fail !" + paramsError);
            b_2.OooO0OO().OooO0O0(100);
        }
    }
}
