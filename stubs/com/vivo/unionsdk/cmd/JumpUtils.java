/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls.
 */
package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class JumpUtils {
    /** Opens the union client at the given link; without the client nothing opens. */
    public static void jumpToClientActivity(Activity activity, String url, String packageName, Map<String, String> params) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("JumpUtils", "no union client for " + url);
        }
    }
}
