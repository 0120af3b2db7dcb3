/*
 * Stand-in for the vivo union SDK (sign-in and billing of the vivo channel), which is not served
 * here. It holds only the members the game calls. Payments are answered unpaid; sign-in answers
 * with a local placeholder account (no real account, no key).
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    /** Pay result code of an order that was not paid (the payer backed out). */
    public static final int PAY_CANCELLED = -1;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean privacyAgreed;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static Integer nextPayResult;
    private static final List<String> completedOrders = new ArrayList<String>();
    private static final List<OrderResultInfo> paidOrders = new ArrayList<OrderResultInfo>();

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler eventHandler) {
        missOrderHandler = eventHandler;
    }

    /** Signs in with a placeholder account once the privacy terms are agreed; cancels otherwise. */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        if (callback == null) {
            Log.w(TAG, "login without account callback");
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (!privacyAgreed) {
                    callback.onVivoAccountLoginCancel();
                    return;
                }
                String openId = UUID.randomUUID().toString().replace("-", "");
                callback.onVivoAccountLogin(openId, "vivo_guest", "local-" + openId);
            }
        });
    }

    /** Answers the order unpaid, unless a test has called {@link #answerNextPayment(int)}. */
    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        final int code = nextPayResult != null ? nextPayResult : PAY_CANCELLED;
        nextPayResult = null;
        handler.post(new Runnable() {
            public void run() {
                String transNo = code == 0 ? "T" + payInfo.getCpOrderNo() : "";
                OrderResultInfo order = new OrderResultInfo(payInfo.getCpOrderNo(), transNo);
                if (code == 0) {
                    paidOrders.add(order);
                }
                callback.onVivoPayResult(code, order);
            }
        });
    }

    /** For tests only: the result code the next payV2 answers with (0 = paid). */
    public static void answerNextPayment(int code) {
        nextPayResult = code;
    }

    /** The paid orders whose delivery the game has not reported complete (by their trans no). */
    public static void queryMissOrderResult(String uid) {
        final MissOrderEventHandler eventHandler = missOrderHandler;
        if (eventHandler == null)
            return;
        final List<OrderResultInfo> missing = new ArrayList<OrderResultInfo>();
        for (OrderResultInfo order : paidOrders) {
            if (!completedOrders.contains(order.getTransNo())) {
                missing.add(order);
            }
        }
        handler.post(new Runnable() {
            public void run() {
                eventHandler.process(missing);
            }
        });
    }

    public static void reportOrderComplete(List<String> cpOrderNumbers, boolean success) {
        Log.d(TAG, "reportOrderComplete " + cpOrderNumbers + " " + success);
        completedOrders.addAll(cpOrderNumbers);
    }

    /** The exit dialog of the SDK: confirm or cancel. */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
