/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.p;

import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.open.VivoPayInfo;

import app.vivo.callback.IntResultListener;

/** Channel to the union client. No client is installed here: commands are answered with failure. */
public class g_2 {
    /** Result code of a command the union client did not take. */
    public static final int NO_CLIENT = -1;
    private static final g_2 instance = new g_2();
    private VivoPayInfo payInfo;
    private int authenticResult;

    public static g_2 OooO() {
        return instance;
    }

    public void OooO00o(BaseCommand command, IntResultListener listener, String packageName) {
        listener.onResult(NO_CLIENT);
    }

    /** Takes the pay info the client sent back (null when it sent none). */
    public void OooO00o(VivoPayInfo info) {
        payInfo = info;
    }

    /** Takes the authentication result code the client sent back. */
    public void OooO0OO(int resultCode) {
        authenticResult = resultCode;
    }
}
