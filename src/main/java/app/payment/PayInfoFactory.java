/*
 * Turns an OrderBean and a user id into a signed VivoPayInfo. buildSignature gathers the order and
 * role values into a map and hashes it through SignUtils; buildPayInfo computes that signature
 * first, then sets it alongside the same raw values.
 */
package app.payment;

import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.HashMap;
import java.util.Map;

public class PayInfoFactory {

    /**
     * getRoleInfo must not return null, as every role field is read from it. The uid goes only
     * into setExtUid and is not part of the signature.
     */
    public static VivoPayInfo buildPayInfo(String uid, OrderBean orderBean) {
        String sign = buildSignature(orderBean);
        return new VivoPayInfo.Builder()
                .setAppId("YOUR_APP_ID")
                .setCpOrderNo(orderBean.getCpOrderNumber())
                .setExtInfo(orderBean.getExtInfo())
                .setNotifyUrl(orderBean.getNotifyUrl())
                .setOrderAmount(orderBean.getOrderAmount())
                .setProductDesc(orderBean.getProductDesc())
                .setProductName(orderBean.getProductName())
                .setBalance(orderBean.getRoleInfo().getBalance())
                .setVipLevel(orderBean.getRoleInfo().getVipLevel())
                .setRoleLevel(orderBean.getRoleInfo().getRoleLevel())
                .setParty(orderBean.getRoleInfo().getParty())
                .setRoleId(orderBean.getRoleInfo().getRoleId())
                .setRoleName(orderBean.getRoleInfo().getRoleName())
                .setServerName(orderBean.getRoleInfo().getServerName())
                .setVivoSignature(sign)
                .setExtUid(uid)
                .build();
    }

    /**
     * Map keys are the signing field names, some unlike the builder setters (vip, level).
     * SignUtils drops null or empty values, so blank fields are left out of the signed string
     * instead of signed as empty.
     */
    public static String buildSignature(OrderBean pm) {
        Map<String, String> vp = new HashMap<>();
        vp.put("appId", "YOUR_APP_ID");
        vp.put("cpOrderNumber", pm.getCpOrderNumber());
        vp.put("extInfo", pm.getExtInfo());
        vp.put("notifyUrl", pm.getNotifyUrl());
        vp.put("orderAmount", pm.getOrderAmount());
        vp.put("productDesc", pm.getProductDesc());
        vp.put("productName", pm.getProductName());
        vp.put("balance", pm.getRoleInfo().getBalance());
        vp.put("vip", pm.getRoleInfo().getVipLevel());
        vp.put("level", pm.getRoleInfo().getRoleLevel());
        vp.put("party", pm.getRoleInfo().getParty());
        vp.put("roleId", pm.getRoleInfo().getRoleId());
        vp.put("roleName", pm.getRoleInfo().getRoleName());
        vp.put("serverName", pm.getRoleInfo().getServerName());
        // The secret is never sent as is; sign appends its MD5.
        return SignUtils.sign(vp, "YOUR_APP_SECRET");
    }
}
