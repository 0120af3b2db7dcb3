/*
 * Carries the server's safe code and the submitted name into NameInputDialog.onNameConfirmed when
 * the application runs it.
 */
package app.dialog;

class NameSubmitRunnable implements Runnable{
    final NameSubmitListener listener;
    final String code;

    NameSubmitRunnable(NameSubmitListener listener,String code){
        this.listener=listener;
        this.code=code;
    }

    @Override
    public void run() {
        listener.dialog.onNameConfirmed(code, listener.name);
    }
}
