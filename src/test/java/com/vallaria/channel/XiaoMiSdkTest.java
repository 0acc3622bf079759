/*
 * Drives XiaoMiSdk under Robolectric through IChannelSdk calls. It checks what each call reports
 * through PrintingCallback's event list, Android logs, saved preferences and the stubbed game
 * center and ad classes. The stubs answer with fixed codes that tests change case by case. A
 * stored user agreement decides whether init shows a dialog or logs in at once. Ad loads answer on
 * the main looper, so tests idle it before checking load results.
 */
package com.vallaria.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.vallaria.api.IChannelSdk;
import com.vallaria.bean.OrderParam;
import com.vallaria.bean.PayParam;
import com.vallaria.bean.RoleParam;
import com.vallaria.example.XiaoMiHostExample.PrintingCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiSdkTest {

    /**
     * The order in which a loaded ad reports its playback, as the RewardVideoAd stub plays it.
     */
    private static final List<String> SHOWN = Arrays.asList("onAdPresent", "onVideoStart",
            "onVideoComplete", "onReward", "onAdDismissed");

    private final IChannelSdk sdk = new XiaoMiSdk();
    private final PrintingCallback callback = new PrintingCallback();
    private Activity activity;
    private SharedPreferences agreement;

    @Before
    public void setUp() {
        // MiCommplatform's instance and RewardVideoAd's load error are static. Both are reset
        // here, or the codes and agreed flag set in one test would leak into the next.
        MiCommplatform.reset();
        RewardVideoAd.setLoadError(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences file and key where accepting the dialog is saved; a true value there
        // makes init skip the dialog.
        agreement = activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
    }

    /** Init with the agreement dialog left open, then forget the init event. */
    private void init() {
        sdk.init(activity, callback);
        callback.events.clear();
    }

    /**
     * With no stored agreement, init must show the dialog. Idling the main looper after the click
     * lets anything it posted run before the checks.
     */
    private void answerAgreement(int button) {
        sdk.init(activity, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Ad init success is visible only as a XiaoMiSdk log line holding this text.
     */
    private boolean adsInitialised() {
        return ShadowLog.getLogsForTag("XiaoMiSdk").stream().anyMatch(log -> log.msg.contains("始化成功"));
    }

    @Test
    public void acceptingAgreementSavesItAndInitialisesAdsWithoutLogin() {
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("onInitSuccess"), callback.events);
        assertTrue(agreement.getBoolean("userAgreementResult", false));
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertTrue(adsInitialised());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void refusingAgreementKillsProcess() {
        answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Refusing saves nothing, so the next init would find no agreement and show the dialog
        // again.
        assertFalse(agreement.contains("userAgreementResult"));
        assertFalse(adsInitialised());
    }

    @Test
    public void onceAgreedInitLogsInAndInitialisesAdsWithoutDialog() {
        agreement.edit().putBoolean("userAgreementResult", true).commit();
        sdk.init(activity, callback);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("onInitSuccess", callback.events.get(0));
        // Channel data prints as a map with session and uid keys, in PrintingCallback's format.
        assertTrue(callback.events.get(1).matches("onLoginSuccess \\{session=.+, uid=.+}"));
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertTrue(adsInitialised());
    }

    @Test
    public void loginCodesGiveSuccessWithChannelDataOrTheirFailureMessages() {
        init();
        sdk.login(activity);
        // With the default code 0, the stub's uid is all digits and its session is a UUID, which
        // the pattern requires.
        assertTrue(callback.events.get(0).matches("onLoginSuccess \\{session=[-\\w]+, uid=\\d+}"));
        // -102, -12 and -18006 each have their own message. -1 stands for any other code, whose
        // text is -102's plus a trailing space.
        int[] codes = {-102, -12, -18006, -1};
        for (int code : codes) {
            MiCommplatform.getInstance().setLoginCode(code);
            sdk.login(activity);
        }
        assertEquals(Arrays.asList("onLoginFail 登陆失败", "onLoginFail 取消登录",
                "onLoginFail 登录操作正在进行中", "onLoginFail 登陆失败 "), callback.events.subList(1, 5));
    }

    @Test
    public void logoutReportsNoAccountSwitch() {
        init();
        sdk.logout(activity);
        assertEquals(Collections.singletonList("onLogout false"), callback.events);
    }

    private void pay(int price, int count) {
        PayParam payParam = new PayParam();
        payParam.setPrice(price);
        payParam.setCount(count);
        payParam.setExtend("role=7");
        OrderParam orderParam = sdk.createOrderParam(payParam);
        orderParam.setMcOrderId("mc-1");
        sdk.pay(activity, orderParam);
    }

    @Test
    public void payBuildsBuyInfoFromOrderAndIsUnpaidByDefault() {
        init();
        // 650 fen times 3 is 1950 fen, and integer division by 100 gives 19 yuan. Dividing first
        // would give 6 times 3, which is 18, so the total is taken before converting.
        pay(650, 3);
        MiBuyInfo buyInfo = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("mc-1", buyInfo.getCpOrderId());
        assertEquals("role=7", buyInfo.getCpUserInfo());
        assertEquals(19, buyInfo.getAmount());
        // The stub's default pay code -18003 reports a failure.
        assertEquals(Collections.singletonList("onPayFail 购买失败"), callback.events);
    }

    @Test
    public void payCodesMapToCallbacksAndUnlistedCodesGiveNone() {
        init();
        // Seven codes give six events: 0 succeeds, -18004 and -12 share one message, and the last,
        // 1, reports nothing.
        int[] codes = {0, -18004, -12, -18006, -102, -18005, 1};
        for (int code : codes) {
            MiCommplatform.getInstance().setPayCode(code);
            pay(600, 1);
        }
        assertEquals(Arrays.asList("onPaySuccess", "onPayFail 取消购买", "onPayFail 取消购买",
                "onPayFail 正在执行，不要重复操作", "onPayFail 您还没有登录，请先登录",
                "onPayFail 您已经购买过，无需购买"), callback.events);
    }

    @Test
    public void setUserDataOnlyLogs() {
        init();
        sdk.setUserData(activity, new RoleParam());
        assertTrue(callback.events.isEmpty());
        // Index 1 is used because init logs one McSdk line before this one; no callback is made.
        assertEquals("小米上传用户数据", ShadowLog.getLogsForTag("McSdk").get(1).msg);
    }

    @Test
    public void exitReportsChannelExitOnlyFor10001() {
        init();
        sdk.exit(activity);
        // Only 10001, the stub's default, reports onChannelExit; 10002 gives no event.
        MiCommplatform.getInstance().setExitCode(10002);
        sdk.exit(activity);
        assertEquals(Collections.singletonList("onChannelExit"), callback.events);
    }

    @Test
    public void loadAdReportsRequestAndLoadSuccessOrLoadFailure() {
        init();
        sdk.loadAd(activity);
        // The stub answers loads on the main looper, so nothing is reported until the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        // The error stays in place for later loads until setUp clears it, so the second load fails
        // with code -1.
        RewardVideoAd.setLoadError("no fill");
        sdk.loadAd(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdRequestSuccess", "onAdLoadSuccess", "onAdLoadFailed -1 no fill"),
                callback.events);
    }

    @Test
    public void showAdPlaysLoadedAdThroughToReward() {
        init();
        sdk.loadAd(activity);
        ShadowLooper.idleMainLooper();
        callback.events.clear();
        // Once an ad is loaded, showing plays synchronously, so no idle is needed before checking.
        sdk.showAd(activity);
        assertEquals(SHOWN, callback.events);
    }

    @Test
    public void showAdWithNoAdOrAfterDismissalLoadsOneFirst() {
        init();
        // With no ad, showAd loads one and plays it when the load answers. After dismissal, the
        // next showAd loads again, so both runs give the same seven events.
        sdk.showAd(activity);
        ShadowLooper.idleMainLooper();
        sdk.showAd(activity);
        ShadowLooper.idleMainLooper();
        List<String> loadedAndShown = new ArrayList<>(Arrays.asList("onAdRequestSuccess", "onAdLoadSuccess"));
        loadedAndShown.addAll(SHOWN);
        assertEquals(loadedAndShown, callback.events.subList(0, 7));
        assertEquals(loadedAndShown, callback.events.subList(7, 14));
    }

    @Test
    public void showAdOfFailedLoadReportsAdFailed() {
        init();
        RewardVideoAd.setLoadError("no fill");
        // The failed load leaves no ad, yet the second showAd does not load again: it reports
        // onAdFailed from the unloaded ad.
        sdk.showAd(activity);
        ShadowLooper.idleMainLooper();
        sdk.showAd(activity);
        assertEquals(Arrays.asList("onAdLoadFailed -1 no fill", "onAdFailed no ad loaded"), callback.events);
    }

    @Test
    public void destroyAdReleasesLoadedAdAndIgnoresNone() {
        init();
        // Destroying with no ad logs nothing. loadAd is not idled, so the destroy after it drops
        // the pending load and the next destroy finds nothing, which leaves exactly one log line.
        sdk.destroyAd();
        sdk.loadAd(activity);
        sdk.destroyAd();
        sdk.destroyAd();
        assertEquals(1, ShadowLog.getLogsForTag("XiaoMiSdk").stream()
                .filter(log -> log.msg.contains("销毁广告")).count());
        callback.events.clear();
        // After the destroy, showAd starts from a fresh request.
        sdk.showAd(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("onAdRequestSuccess", callback.events.get(0));
    }

    @Test
    public void lifecycleHooksAndInitApplicationDoNothing() {
        init();
        sdk.initApplication(activity.getApplication());
        sdk.onRestart(activity);
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onNewIntent(activity, null);
        sdk.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        sdk.onDestroy(activity);
        assertTrue(callback.events.isEmpty());
    }
}
