package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Mimo reward-video ad, which no registry serves. loadAd answers later on the main
 * looper, as a request would: request success then load success, or load failure for an empty ad
 * unit id. showAd plays a loaded ad to its end (present, video start, video complete, reward,
 * dismissed); with no ad loaded yet, or after destroy, it reports onAdFailed. destroy drops an
 * unanswered load. Only a test's own call may make loads fail otherwise.
 */
public class RewardVideoAd {

    private static final int ERROR_LOAD = -1;

    private static String sLoadError;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public interface RewardVideoLoadListener {

        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {

        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoSkip();

        void onVideoComplete();

        void onPicAdEnd();

        void onReward();
    }

    /**
     * For a test's own call: loads fail with this message until it is set back to null.
     */
    public static void setLoadError(String loadError) {
        sLoadError = loadError;
    }

    public void loadAd(ADParams params, RewardVideoLoadListener listener) {
        String upId = params.getUpId();
        String error = upId == null || upId.isEmpty() ? "empty upId" : sLoadError;
        handler.post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(ERROR_LOAD, error);
                return;
            }
            listener.onAdRequestSuccess();
            loaded = true;
            listener.onAdLoadSuccess();
        });
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (!loaded) {
            listener.onAdFailed("no ad loaded");
            return;
        }
        listener.onAdPresent();
        listener.onVideoStart();
        listener.onVideoComplete();
        listener.onReward();
        listener.onAdDismissed();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }
}
