package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for Xiaomi's game center (sign-in, billing, exit), which no registry serves. It
 * answers at once: login succeeds (code 0) with one player's account, pay answers unpaid
 * (-18003) and keeps the MiBuyInfo it was given, exit answers 10001 as if the player confirmed.
 * Only a test's own call may set other answers.
 */
public class MiCommplatform {

    private static MiCommplatform sInstance;

    private final String uid = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    private boolean userAgreed;
    private MiBuyInfo lastBuyInfo;
    private int loginCode = 0;
    private int payCode = -18003;
    private int exitCode = 10001;

    public static synchronized MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    /**
     * For a test's own call: the next getInstance starts anew, with the default answers.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = loginCode == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo miBuyInfo, OnPayProcessListener listener) {
        lastBuyInfo = miBuyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void setLoginCode(int loginCode) {
        this.loginCode = loginCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
