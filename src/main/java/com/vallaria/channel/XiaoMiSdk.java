/*
 * Adapts the Xiaomi game center SDK and the Mimo reward-video SDK to IChannelSdk, forwarding each
 * result to the IChannelCallback stored by init. init reports success at once, then runs the
 * user-agreement check on the UI thread, which leads to login and ad setup. Payment, exit and ad
 * listeners translate SDK codes and events into callback calls. mRewardVideoAd and mShowOnLoad tie
 * loadAd, showAd and destroyAd together, so a show requested before any ad exists runs once
 * loading finishes.
 */
package com.vallaria.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.miui.zeus.mimo.sdk.ADParams;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.vallaria.api.ChannelLoginResult;
import com.vallaria.api.IChannelCallback;
import com.vallaria.api.IChannelSdk;
import com.vallaria.bean.OrderParam;
import com.vallaria.bean.PayParam;
import com.vallaria.bean.RoleParam;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.TreeMap;

public class XiaoMiSdk implements IChannelSdk {

    private static final String TAG = "XiaoMiSdk";
    private static boolean initialized = false;
    /**
     * Static, so every instance and every listener reports to the callback from the latest init.
     * The other methods rely on init having run first.
     */
    private static IChannelCallback sCallback;
    /**
     * The current reward ad, or null before the first load and after destroyAd.
     */
    private RewardVideoAd mRewardVideoAd;
    /** Set by showAd when it has to load first: the ad is shown once its load succeeds. */
    private boolean mShowOnLoad;


    /**
     * The lifecycle hooks from here down to initApplication do nothing for this channel.
     */
    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initApplication(Application application) {

    }

    @Override
    public void init(Activity activity, IChannelCallback callback) {
        LogUtil.i("小米初始化");
        sCallback = callback;
        // Success is reported before the agreement dialog or login, so it does not mean the user
        // has agreed.
        callback.onInitSuccess();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertUserAgreement(activity);
            }
        });
    }

    /**
     * 接入用户协议
     *
     * @param act 调用方
     */
    private void alertUserAgreement(Activity act) {
        // 读取sp中键为userAgreementResult值，其中true代表已同意，false代表未同意
        SharedPreferences sp = act.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        // The same key names both the preferences file and the flag. It reads false until the
        // agree button writes true.
        boolean agreed = sp.getBoolean("userAgreementResult", false);
        // 已经同意过
        if (agreed) {
            //登录
            MiCommplatform.getInstance().onUserAgreed(act);
            // On later starts the SDK is told of consent again, and login and ad setup follow at
            // once.
            MiCommplatform.getInstance().miLogin(act, loginProcessListener);
            //初始化广告
            initAd(act);
            return;
        }
        // The first-time path shows the dialog. Agreeing stores the flag and initializes ads but
        // does not start login, so login must come from a later login call.
        AlertDialog.Builder builder = getBuilder(act, sp);
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing ends the app's own process outright.
                Process.killProcess(Process.myPid());
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private static AlertDialog.Builder getBuilder(final Activity act,
                                                  final SharedPreferences sp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);
        // 设置对话框标题
        builder.setTitle("重要提示");
        // 设置显示的内容
        builder.setMessage("请同意用户协议");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 调用同意接口
                MiCommplatform.getInstance().onUserAgreed(act);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("userAgreementResult", true);
                // apply writes the flag asynchronously; the stored flag is what lets the next
                // start skip the dialog.
                editor.apply();
                dialog.dismiss();
                //初始化广告
                initAd(act);
            }
        });

        return builder;
    }

    private static void initAd(Activity act) {
        // The ad SDK init result is only logged and is never reported to the callback.
        MimoSdk.init(act, new MimoSdk.InitCallback() {
            @Override
            public void success() {
                Log.i(TAG, "success: 始化成功");
            }

            @Override
            public void fail(int code, String message) {
                Log.i(TAG, "fail: 始化失败  " + code + message);
            }
        });
    }


    private OnLoginProcessListener loginProcessListener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
            // Code 0 is success. Codes -102, -12 and -18006 get their own messages, and any other
            // code gets a generic failure.
            switch (code) {
                case 0:
                    String uid = miAccountInfo.getUid();
                    String session = miAccountInfo.getSessionId();
                    ChannelLoginResult loginResult = new ChannelLoginResult();
                    // TreeMap keeps keys sorted, so channelData iterates session before uid.
                    TreeMap<String, Object> channelData = new TreeMap<>();
                    channelData.put("session", session);
                    channelData.put("uid", uid);
                    loginResult.setChannelData(channelData);
                    sCallback.onLoginSuccess(loginResult);
                    break;
                case -102:
                    sCallback.onLoginFail("登陆失败");
                    break;
                case -12:
                    sCallback.onLoginFail("取消登录");
                    break;
                case -18006:
                    sCallback.onLoginFail("登录操作正在进行中");
                    break;
                default:
                    sCallback.onLoginFail("登陆失败 ");
                    break;
            }
        }
    };

    @Override
    public void login(Activity activity) {
        // Uses the same listener as the agreement path, so both report through finishLoginProcess.
        MiCommplatform.getInstance().miLogin(activity, loginProcessListener);
    }

    @Override
    public void logout(Activity activity) {
        LogUtil.i("小米登出");
        // Only the callback is told of a non-switch logout; the Xiaomi SDK is not called.
        sCallback.onLogout(false);
    }

    @Override
    public void pay(Activity activity, OrderParam orderParam) {
        LogUtil.i("小米支付");
        PayParam payParam = orderParam.getPayParam();
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderParam.getMcOrderId());
        miBuyInfo.setCpUserInfo(payParam.getExtend());
        // The amount is price times count divided by 100; for example, price 600 and count 2 give
        // 12.
        miBuyInfo.setAmount(payParam.getPrice() * payParam.getCount() / 100);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                dealWithPayResult(code);
            }
        });
    }

    private void dealWithPayResult(int code) {
        // A code without a case here produces no callback at all, so the caller hears neither
        // success nor failure.
        switch (code) {
            case 0: //支付成功
                sCallback.onPaySuccess();
                break;
            case -18003: //支付失败
                sCallback.onPayFail("购买失败");
                break;
            case -18004:
            case -12: //取消购买
                sCallback.onPayFail("取消购买");
                break;
            case -18006: //正在支付中，请勿重复操作
                sCallback.onPayFail("正在执行，不要重复操作");
                break;
            case -102: //未登录
                sCallback.onPayFail("您还没有登录，请先登录");
                break;
            case -18005: //已经购买过
                sCallback.onPayFail("您已经购买过，无需购买");
                break;
        }
    }

    @Override
    public void setUserData(Activity activity, RoleParam roleParam) {
        LogUtil.i("小米上传用户数据");
    }

    @Override
    public void exit(Activity activity) {
        LogUtil.i("小米退出游戏");
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 reports onChannelExit; any other exit code is ignored.
                if (code == 10001) {
                    sCallback.onChannelExit();
                }
            }
        });
    }

    @Override
    public OrderParam createOrderParam(PayParam payParam) {
        // The order keeps the pay parameters and passes null as its second value.
        return new OrderParam(payParam, null);
    }

    @Override
    public void loadAd(Activity activity) {
        // The ad unit ID comes from the app string resource named miAdUpId.
        String miAdUpId = ResourceUtil.findStringByName(activity, "miAdUpId");
        // Releases any earlier instance before replacing it.
        destroyAd();
        // When an ad already exists, destroyAd also clears mShowOnLoad, which drops any pending
        // show. showAd sets the flag only when the ad is null, where destroyAd does nothing, so
        // that request survives.
        mRewardVideoAd = new RewardVideoAd();
        ADParams adParams = new ADParams.Builder()
                .setUpId(miAdUpId)
                .build();

        mRewardVideoAd.loadAd(adParams, new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdRequestSuccess() {
                Log.i(TAG, "onAdRequestSuccess: 广告请求成功");
                sCallback.onAdRequestSuccess();
            }

            @Override
            public void onAdLoadSuccess() {
                Log.i(TAG, "onAdLoadSuccess: 广告加载（缓存）成功");
                sCallback.onAdLoadSuccess();
                // The flag is cleared before showAd is called, so the show happens once. showAd
                // then finds the new instance and shows it without loading again.
                if (mShowOnLoad) {
                    mShowOnLoad = false;
                    showAd(activity);
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                Log.i(TAG, "onAdLoadFailed: 广告加载失败 " + code + message);
                // A failed load cancels any pending show request.
                mShowOnLoad = false;
                sCallback.onAdLoadFailed(code, message);
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // With no instance, loading is started and show is requested once the load succeeds.
        if (mRewardVideoAd == null) {
            mShowOnLoad = true;
            loadAd(activity);
            return;
        }
        // Each interaction event is logged. All but clicks and pauses are also forwarded to the
        // callback.
        mRewardVideoAd.showAd(activity, new RewardVideoAd.RewardVideoInteractionListener() {
            // 广告被曝光
            @Override
            public void onAdPresent() {
                Log.i(TAG, "广告被曝光");
                sCallback.onAdPresent();
            }

            // 广告被点击
            @Override
            public void onAdClick() {
                Log.i(TAG, "广告被点击");
            }

            // 广告关闭按钮被点击后的回调
            @Override
            public void onAdDismissed() {
                Log.i(TAG, "点击关闭按钮广告消失回调");
                sCallback.onAdDismissed();
                // Dismissal is reported to the callback before the instance is released.
                destroyAd();
            }

            @Override
            public void onAdFailed(String message) {
                Log.i(TAG, "渲染失败  " + message);
                // A render failure is reported, but the instance is kept.
                sCallback.onAdFailed(message);
            }

            @Override
            public void onVideoStart() {
                Log.i(TAG, "视频开始播放");
                sCallback.onVideoStart();
            }

            @Override
            public void onVideoPause() {
                Log.i(TAG, "视频暂停");
            }

            @Override
            public void onVideoSkip() {
                Log.i(TAG, "跳过视频播放");
                sCallback.onVideoSkip();
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "视频播放完成");
                sCallback.onVideoComplete();
            }

            @Override
            public void onPicAdEnd() {
                Log.i(TAG, "图片类型广告播放完成");
                sCallback.onPicAdEnd();
            }

            @Override
            public void onReward() {
                Log.i(TAG, "激励回调");
                sCallback.onReward();
            }
        });
    }

    @Override
    public void destroyAd() {
        // Does nothing when no ad is loaded. Once released, the next showAd loads a new one.
        if (mRewardVideoAd != null) {
            Log.i(TAG, "destroyAd: 销毁广告");
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
            // The pending-show flag is reset along with the instance, so a stale request cannot
            // fire after a later load.
            mShowOnLoad = false;
        }
    }
}
