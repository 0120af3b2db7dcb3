/*
 * Callback that receives a VivoPayInfo.
 */
package app.vivo.callback;

import com.vivo.unionsdk.open.VivoPayInfo;

public interface PayInfoListener {
    void onPayInfo(VivoPayInfo payInfo);
}
