/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A command sent to the union client: an id and string parameters. */
public abstract class BaseCommand {
    private final int commandId;
    private final Map<String, String> params = new HashMap<String, String>();

    public BaseCommand(int commandId) {
        this.commandId = commandId;
    }

    protected void addParams(Map<String, String> ps) {
        params.putAll(ps);
    }

    protected abstract void doExec(Context context, String s);
}
