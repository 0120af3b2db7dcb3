/*
 * Message dialog variant that cannot be dismissed and hides its close button.
 */
package app.dialog;

import app.game2.DialogRouter;

public class NonCloseableDialog extends MessageDialog {
    public NonCloseableDialog(DialogRouter host) {
        super(host);
        dismissable = false;
        setCloseVisible(false);
    }
};
