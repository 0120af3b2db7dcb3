/*
 * Command callback registered with id 50203. When it runs, it builds a VivoPayInfo from its string
 * parameters and passes it to g_2.OooO().OooO00o. If resultCode is not "0", no info is built and
 * null is passed instead. Every builder field comes from a parameter of the same meaning, except
 * subPkgName, which is fixed.
 */
package app.vivo.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.p.g_2;
import com.vivo.unionsdk.utils.LOG;

public class PayOrderCallback extends Callback {
    public PayOrderCallback() {
        super(50203);
    }

    @Override
    protected void doExec(Context context, boolean session) {
        VivoPayInfo vivoPayInfo = createPayInfo();
        // This call is made on both paths, so OooO00o receives null whenever the result code is
        // not "0".
        g_2.OooO().OooO00o(vivoPayInfo);
    }

    private VivoPayInfo createPayInfo() {
        String retCode = getParam("resultCode");
        LOG.d("authentic.UnionRemotePayGameOrderInfoCallback", "createVivoPayInfo retCode = " + retCode);
        // TextUtils.equals accepts null, so a missing resultCode also leads to null.
        if (!TextUtils.equals(retCode, "0")) {
            return null;
        }
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        builder.setAppId(getParam("appId"));
        builder.setCpOrderNo(getParam("cpOrderNumber"));
        builder.setProductName(getParam("productName"));
        builder.setProductDesc(getParam("productDesc"));
        builder.setOrderAmount(getParam("orderAmount"));
        builder.setVivoSignature(getParam("vivoSignature"));
        builder.setExtUid(getParam("extuid"));
        builder.setNotifyUrl(getParam("notifyUrl"));
        builder.setExpireTime(getParam("expireTime"));
        // This value is constant rather than read from the parameters.
        builder.appendExtParams("subPkgName", "com.vivo.game");
        builder.appendExtParams("payOperationType", getParam("payOperationType"));
        builder.setExtInfo(getParam("extInfo"));
        return builder.build();
    }
}
