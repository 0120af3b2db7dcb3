/*
 * Static entry points that take a Context and a Callback. Both always throw
 * UnsupportedOperationException at once, so callers must catch it, and onResult is never called.
 */
package app.sdk;

import android.content.Context;

/**
 * Queries answered by the channel's native helper, which derives them from the strings the game
 * keeps encoded. That derivation is not part of this source, so both queries fail with an
 * exception and the callback is never called.
 */
public class SdkHelper {

    /**
     * Single-method result receiver that takes an untyped Object.
     */
    public interface Callback {
        void onResult(Object result);
    }

    public static void queryOrder(Context context, String label, String key, String value, String data, Callback callback) {
        throw new UnsupportedOperationException("SdkHelper.queryOrder is not available in this build");
    }

    public static void queryItem(Context context, String key, String value, Callback callback) {
        throw new UnsupportedOperationException("SdkHelper.queryItem is not available in this build");
    }
}
