package com.vallaria.api;

import com.vallaria.callback.IMcCallback;

/**
 * The callback a channel reports to. Its events are those of IMcCallback.
 */
public interface IChannelCallback extends IMcCallback {
}
