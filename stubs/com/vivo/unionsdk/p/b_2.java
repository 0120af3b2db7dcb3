/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.p;

/** Feature table of the union client: no client is installed here, so no feature is supported. */
public class b_2 {
    private static final b_2 instance = new b_2();
    private int lastError;

    public static b_2 OooO0OO() {
        return instance;
    }

    /** Whether the installed union client supports the feature. */
    public boolean OooO00o(String feature) {
        return false;
    }

    /** Reports an error code of the authentication flow. */
    public void OooO0O0(int code) {
        lastError = code;
    }
}
