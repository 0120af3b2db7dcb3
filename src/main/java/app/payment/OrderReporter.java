/*
 * Forwards one success flag for a whole list of order numbers to VivoUnionSDK.reportOrderComplete.
 */
package app.payment;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.List;

public class OrderReporter {

    public static void reportOrderComplete(List<String> cpOrderNums, boolean isSuccess) {
        VivoUnionSDK.reportOrderComplete(cpOrderNums, isSuccess);
    }

}
