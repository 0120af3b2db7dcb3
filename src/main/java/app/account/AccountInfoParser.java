/*
 * Builds a PushMessageBridge from the response's "data" object by copying seven fields through its
 * setters; when "data" is missing, the message comes back with none of them set.
 */
package app.account;

import com.vivo.unionsdk.q.c_2;
import com.vivo.unionsdk.q.h_2;
import com.vivo.unionsdk.utils.JsonParser;

import org.json.JSONObject;

import vivo.push.bridge.PushMessageBridge;

public class AccountInfoParser extends c_2 {

    @Override
    protected h_2 parseData(JSONObject json) {
        PushMessageBridge message = new PushMessageBridge();
        JSONObject data = JsonParser.getJSONObject(json, "data");
        if (data != null) {
            // accountType and timeUpPrompt both go through acknowledgePayload, the first as an int
            // and the second as a string.
            message.acknowledgePayload(JsonParser.getInt(data, "accountType"));
            message.acknowledgePayload(JsonParser.getString(data, "timeUpPrompt"));
            message.setRetryCount(JsonParser.getInt(data, "timeAvailable"));
            message.setPayload(JsonParser.getString(data, "quitWarnPrompt"));
            message.setSummary(JsonParser.getString(data, "uuid"));
            message.acknowledgeBadge(JsonParser.getInt(data, "gameType"));
            message.setTtl(JsonParser.getInt(data, "interval"));
        }
        return message;
    }

}
