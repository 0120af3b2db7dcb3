/*
 * Callback that receives one integer result code.
 */
package app.vivo.callback;

public interface IntResultListener {
    void onResult(int retCode);
}
