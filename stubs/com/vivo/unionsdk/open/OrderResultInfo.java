/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls. Payments are answered unpaid; sign-in answers
 * with a local placeholder account (no real account, no key).
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String cpOrderNumber;
    private final String transNo;

    public OrderResultInfo(String cpOrderNumber, String transNo) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }
}
