/*
 * Runs XiaoMiSdk once through a host's sequence of calls under Robolectric: init with the
 * agreement dialog, login, pay, role data, ad load and show, destroy, logout and exit. It prints
 * each callback event and each Android log line. PrintingCallback formats and keeps those events,
 * and XiaoMiSdkTest matches its exact strings, so changing a format here breaks those tests.
 */
package com.vallaria.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vallaria.api.ChannelLoginResult;
import com.vallaria.api.IChannelCallback;
import com.vallaria.api.IChannelSdk;
import com.vallaria.bean.LoginResult;
import com.vallaria.bean.OrderParam;
import com.vallaria.bean.PayParam;
import com.vallaria.bean.RoleParam;
import com.vallaria.channel.XiaoMiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host (the game SDK core and the game) for XiaoMiSdk under Robolectric and prints
 * every event that the channel reports. README.md gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiHostExample {

    @Test
    public void run() {
        // Sends Robolectric's captured Android log lines to standard output, so they print between
        // the callback lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IChannelSdk sdk = new XiaoMiSdk();
        sdk.initApplication(activity.getApplication());
        // A fresh run has no stored agreement, so init leaves the dialog open and waits for the
        // click below.
        sdk.init(activity, new PrintingCallback());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("host: the user agreement dialog is shown, the player taps 同意");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the click posted finish before login is called.
        ShadowLooper.idleMainLooper();

        sdk.login(activity);
        PayParam payParam = new PayParam();
        // 600 fen for 2 items is 1200 fen, which the channel sends as an amount of 12.
        payParam.setPrice(600);
        payParam.setCount(2);
        payParam.setExtend("role=1001");
        OrderParam orderParam = sdk.createOrderParam(payParam);
        // The time-based id differs on each run. The channel copies it into the purchase's order
        // id, so it must be set before pay.
        orderParam.setMcOrderId("mc-" + System.currentTimeMillis());
        sdk.pay(activity, orderParam);
        sdk.setUserData(activity, new RoleParam());
        sdk.loadAd(activity);
        // The load answers on the main looper. Idling here makes showAd play the loaded ad instead
        // of first loading a new one.
        ShadowLooper.idleMainLooper();
        sdk.showAd(activity);
        sdk.destroyAd();
        sdk.logout(activity);
        sdk.exit(activity);
    }

    /**
     * The host's callback: prints each event with its data and keeps it, in order.
     */
    public static class PrintingCallback implements IChannelCallback {

        /**
         * Public and kept in call order so tests can compare the whole sequence; XiaoMiSdkTest
         * clears it between phases.
         */
        public final List<String> events = new ArrayList<>();

        /**
         * Each event is printed and kept with the same text, so the printed trace and the list
         * always agree.
         */
        private void event(String line) {
            System.out.println("callback: " + line);
            events.add(line);
        }

        @Override
        public void onInitSuccess() {
            event("onInitSuccess");
        }

        @Override
        public void onInitFail(String msg) {
            event("onInitFail " + msg);
        }

        @Override
        public void onLoginSuccess(LoginResult loginResult) {
            // The cast means any LoginResult other than a ChannelLoginResult throws
            // ClassCastException. The map prints by its toString, which XiaoMiSdkTest's session
            // and uid patterns match.
            event("onLoginSuccess " + ((ChannelLoginResult) loginResult).getChannelData());
        }

        @Override
        public void onLoginFail(String msg) {
            event("onLoginFail " + msg);
        }

        @Override
        public void onLogout(boolean isSwitchAccount) {
            event("onLogout " + isSwitchAccount);
        }

        @Override
        public void onPaySuccess() {
            event("onPaySuccess");
        }

        @Override
        public void onPayFail(String msg) {
            event("onPayFail " + msg);
        }

        @Override
        public void onChannelExit() {
            event("onChannelExit");
        }

        @Override
        public void onGameExit() {
            event("onGameExit");
        }

        @Override
        public void onAdLoadSuccess() {
            event("onAdLoadSuccess");
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            // Code and message follow the name, separated by single spaces, as in onAdLoadFailed
            // -1 no fill.
            event("onAdLoadFailed " + code + " " + message);
        }

        @Override
        public void onAdRequestSuccess() {
            event("onAdRequestSuccess");
        }

        @Override
        public void onAdPresent() {
            event("onAdPresent");
        }

        @Override
        public void onAdFailed(String message) {
            event("onAdFailed " + message);
        }

        @Override
        public void onVideoStart() {
            event("onVideoStart");
        }

        @Override
        public void onVideoSkip() {
            event("onVideoSkip");
        }

        @Override
        public void onVideoComplete() {
            event("onVideoComplete");
        }

        @Override
        public void onPicAdEnd() {
            event("onPicAdEnd");
        }

        @Override
        public void onReward() {
            event("onReward");
        }

        @Override
        public void onAdDismissed() {
            event("onAdDismissed");
        }
    }
}
