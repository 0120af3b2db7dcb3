/*
 * Flips one restriction flag when a response arrives: it removes the flag when built with enabled
 * true and adds it otherwise.
 */
package app.network;

import com.badlogic.gdx.Net;

import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.InstructionParams;
import game.net.RestrictionFlags;

public class ToggleCallback implements ResponseCallback {

    private final int toggleFlag;

    private final boolean enabled;

    public ToggleCallback(int toggleFlag, boolean enabled) {
        this.toggleFlag = toggleFlag;
        this.enabled = enabled;
    }

    @Override
    public boolean onResponse(Net.HttpResponse resp, InstructionParams param) {
        if(enabled) {
            RestrictionFlags.removeFlags(toggleFlag);
        }else{
            RestrictionFlags.addFlags(toggleFlag);
        }

        // Event 9999 is posted after either branch, so listeners see the flag already changed; the
        // callback then answers false.
        ServiceLocator.get().getInstance(EventBus.class).post(9999, null);
        return false;
    }
}
