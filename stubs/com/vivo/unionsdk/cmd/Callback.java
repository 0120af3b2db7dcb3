/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A command the union client sends back: an id and string parameters. */
public abstract class Callback {
    private final int commandId;
    private final Map<String, String> params = new HashMap<String, String>();

    public Callback(int commandId) {
        this.commandId = commandId;
    }

    protected String getParam(String key) {
        return params.get(key);
    }

    protected abstract void doExec(Context context, boolean session);
}
