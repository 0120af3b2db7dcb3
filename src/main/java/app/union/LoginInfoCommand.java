/*
 * Registers an SDK command with an empty body under code 50201; putParams only forwards a
 * parameter map to the base addParams.
 */
package app.union;

import android.content.Context;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

public class LoginInfoCommand extends BaseCommand {
    public LoginInfoCommand() {
        super(50201);
    }

    @Override
    protected void doExec(Context context, String s) {

    }

    public void putParams(Map<String, String> ps) {
        addParams(ps);
    }
}
