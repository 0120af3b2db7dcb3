/*
 * Asks the b_2 object about "authentic". If the answer is true the chain continues; otherwise the
 * user is sent to a client screen through a deep link and the chain stops here.
 */
package game.auth.interceptors;

import android.app.Activity;

import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.p.b_2;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

import app.auth.AuthContext;

public class VersionInterceptor implements Interceptor {
    public VersionInterceptor() {
    }

    /**
     * Builds the same openjump link as GamePayInterceptor but with type 1, and opens it from the
     * context's activity; the chain is not advanced afterwards.
     */
    private void jumpToClient(Chain chain) {
        Activity activity =  ((AuthContext)chain).getActivity();
        HashMap<String, String> params = new HashMap();
        params.put("j_type", String.valueOf(1002));
        params.put("type", "1");
        String res = UrlHelpers.appendParams("vivounion://union.vivo.com/openjump", params);
        JumpUtils.jumpToClientActivity(activity, res, activity.getPackageName(), params);
    }

    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.VersionInterceptor", "VersionInterceptor start !");
        if (b_2.OooO0OO().OooO00o("authentic")) {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor OK !");
            chain.proceed();
        } else {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor failed And Go Dialog !");
            jumpToClient(chain);
        }
    }
}
