/*
 * Registers an SDK command with an empty body under code 50203; putParams only forwards a
 * parameter map to the base addParams.
 */
package app.union;

import android.content.Context;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

public class DeviceInfoCommand extends BaseCommand {
    public DeviceInfoCommand() {
        super(50203);
    }

    @Override
    protected void doExec(Context context, String s) {

    }

    public void putParams(Map<String, String> ps) {
        addParams(ps);
    }
}
