package vivo.push.bridge;

import com.vivo.unionsdk.q.h_2;

/**
 * Holds push fields behind short accessor names; the int setter and String setter overloads named
 * acknowledgePayload with empty bodies store nothing.
 */
public class PushMessageBridge extends h_2 {
    private int badgeCount;
    private String payload;
    private int retryCount;
    private String summary;
    private int ttl;

    /**
     * No-op: the argument is discarded, so badgeCount is only set through acknowledgeBadge(int).
     */
    public void acknowledgePayload(int i) {
    }

    /**
     * No-op: the argument is discarded; payload is set only by setPayload(String).
     */
    public void acknowledgePayload(String str) {
    }

    public int OooO0OO() {
        return this.badgeCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getSummary() {
        return this.summary;
    }

    public String OooO0oO() {
        return this.payload;
    }

    public void setTtl(int i) {
        this.ttl = i;
    }

    public int getTtl() {
        return this.ttl;
    }

    public void setRetryCount(int i) {
        this.retryCount = i;
    }

    public void setPayload(String str) {
        this.payload = str;
    }

    public void setSummary(String str) {
        this.summary = str;
    }

    public void acknowledgeBadge(int i) {
        this.badgeCount = i;
    }
}
