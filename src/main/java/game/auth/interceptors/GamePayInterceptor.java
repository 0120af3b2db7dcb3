/*
 * One step of the authentication chain: it sends the context's key, appId, openId and token as a
 * LoginInfoCommand and acts on the integer result. A code of 0 continues the chain, -500 opens a
 * client screen through a deep link, and any other code goes to the context callback's
 * verifyFailed.
 */
package game.auth.interceptors;

import android.app.Activity;

import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.p.g_2;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

import app.auth.AuthContext;
import app.union.LoginInfoCommand;
import app.vivo.callback.IntResultListener;

public class GamePayInterceptor implements Interceptor {
    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.GamePayInterceptor", "GamePayInterceptor start !");
        AuthContext authContext = (AuthContext) chain;
        String pkgName = authContext.getActivity().getPackageName();

        LoginInfoCommand loginCmd = new LoginInfoCommand();
        HashMap<String, String> params = new HashMap();
        params.put("key", authContext.getKey());
        params.put("appId", authContext.getAppId());
        params.put("openId", authContext.getOpenId());
        params.put("token", authContext.getToken());
        loginCmd.putParams(params);

        // The result arrives through the listener, so intercept returns right after sending and
        // the chain moves on only when onResult fires with 0.
        g_2.OooO().OooO00o(loginCmd, new IntResultListener() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    authContext.proceed();
                } else if (code == -500) {
                    Activity activity = authContext.getActivity();
                    HashMap<String, String> params = new HashMap();
                    params.put("j_type", String.valueOf(1002));
                    params.put("type", "2");
                    String res = UrlHelpers.appendParams("vivounion://union.vivo.com/openjump", params);
                    JumpUtils.jumpToClientActivity(activity, res, activity.getPackageName(), params);
                } else
                    authContext.getCallback().verifyFailed(code);
            }
        }, pkgName);
    }
}
