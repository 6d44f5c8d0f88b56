/*
 * One place entry filled by Gson: the game's site name, the channel's id, and the adType and
 * channelType strings that loaders filter on, such as banner and admob.
 */
package com.dalnora.sdk.bean;

/**
 * One place of the config: the game's position (site), the channel's place id, the ad type and
 * the channel that serves it.
 */
public class PlaceInfo {

    private String position;
    private String placeId;
    private String adType;
    private String channelType;

    public String getPosition() {
        return position;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAdType() {
        return adType;
    }

    public String getChannelType() {
        return channelType;
    }
}
