package com.vallaria.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vallaria.bean.OrderParam;
import com.vallaria.bean.PayParam;
import com.vallaria.bean.RoleParam;

/**
 * A channel's SDK as the game SDK core drives it: lifecycle hooks, login, pay, exit and
 * rewarded ads. Results go to the callback given in init.
 */
public interface IChannelSdk {

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void initApplication(Application application);

    void init(Activity activity, IChannelCallback callback);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, OrderParam orderParam);

    void setUserData(Activity activity, RoleParam roleParam);

    void exit(Activity activity);

    OrderParam createOrderParam(PayParam payParam);

    void loadAd(Activity activity);

    void showAd(Activity activity);

    void destroyAd();
}
