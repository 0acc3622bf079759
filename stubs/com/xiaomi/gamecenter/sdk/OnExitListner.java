package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the game center's exit listener; 10001 means the player confirmed.
 */
public interface OnExitListner {

    void onExit(int code);
}
