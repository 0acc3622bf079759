package com.vallaria.api;

import com.vallaria.bean.LoginResult;

import java.util.Map;

/**
 * A channel's login result; the channel data holds what the game server needs to verify it.
 */
public class ChannelLoginResult extends LoginResult {

    private Map<String, Object> channelData;

    public Map<String, Object> getChannelData() {
        return channelData;
    }

    public void setChannelData(Map<String, Object> channelData) {
        this.channelData = channelData;
    }
}
