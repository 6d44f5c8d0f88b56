/*
 * One channel entry that Gson fills from the config; it has no setters, so only reflection sets
 * its fields.
 */
package com.dalnora.sdk.bean;

/**
 * One ad channel of the config and the app id it is initialised with.
 */
public class ChannelInfo {

    private String channelType;
    private String appId;

    public String getChannelType() {
        return channelType;
    }

    public String getAppId() {
        return appId;
    }
}
