/*
 * Command callback registered with id 50202. Only when session is true, it parses
 * authenticResultCode as an int and sends it to g_2.OooO().OooO0OO. If parsing fails, it sends 104
 * instead.
 */
package app.vivo.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.p.g_2;
import com.vivo.unionsdk.utils.LOG;

public class QueryAuthenticStatusCallback extends Callback {
    private static final String TAG = "Authentic.QueryAuthenticStatusCallback";

    public QueryAuthenticStatusCallback() {
        super(50202);
    }

    @Override
    protected void doExec(Context context, boolean session) {
        if (session) {
            // 103 is the starting value; every normal or failing path through the try replaces it
            // before the finally runs.
            int resultCode = 103;
            try {
                String origin = getParam("authenticOriginCode");
                String result = getParam("authenticResultCode");
                LOG.d(TAG, "doExec: origin = " + origin + "; result = " + result);
                // A missing or non-numeric value, such as null or "abc", makes Integer.valueOf
                // throw, and the catch then sets 104.
                resultCode = Integer.valueOf(result);
            } catch (Exception ex) {
                resultCode = 104;
                LOG.e(TAG, "parser result is error. " + ex);
            } finally {
                // Because the call sits in finally, exactly one code is reported whenever session
                // is true.
                g_2.OooO().OooO0OO(resultCode);
            }
        }
    }
}
