/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls. Payments are answered unpaid; sign-in answers
 * with a local placeholder account (no real account, no key).
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String openId, String userName, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
