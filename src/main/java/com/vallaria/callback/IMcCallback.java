/*
 * Callback contract for SDK results: initialization, login, logout, payment and exit outcomes,
 * then reward-ad events from loading through playback to reward and dismissal. Failure methods
 * carry a message.
 */
package com.vallaria.callback;

import com.vallaria.bean.LoginResult;

public interface IMcCallback {

    // 初始化成功
    void onInitSuccess();

    // 初始化失败
    void onInitFail(String msg);

    // 登陆成功
    void onLoginSuccess(LoginResult loginResult);

    // 登陆失败
    void onLoginFail(String msg);

    // 登出
    void onLogout(boolean isSwitchAccount);

    // 支付成功
    void onPaySuccess();

    // 支付失败
    void onPayFail(String msg);

    // 渠道退出游戏
    void onChannelExit();

    // 游戏退出回到游戏界面，取消退出
    void onGameExit();

    void onAdLoadSuccess();

    /**
     * This is the only ad event that carries a numeric code beside its message.
     */
    void onAdLoadFailed(int code, String message);

    void onAdRequestSuccess();

    void onAdPresent();

    void onAdFailed(String message);

    void onVideoStart();

    void onVideoSkip();

    void onVideoComplete();

    void onPicAdEnd();

    void onReward();

    void onAdDismissed();
}
