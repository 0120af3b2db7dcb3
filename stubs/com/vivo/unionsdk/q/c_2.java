/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.q;

import org.json.JSONObject;

/** Parser of an answer of the union client. */
public abstract class c_2 {
    protected abstract h_2 parseData(JSONObject json);
}
