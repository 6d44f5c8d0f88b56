/*
 * Gson fills the channel and place lists from the config JSON, and a list absent from the JSON
 * stays null. toString serialises the object back to JSON.
 */
package com.dalnora.sdk.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * assets/lh_config.info, as Gson reads it: the ad channels and the places of the game.
 */
public class LhConfig {

    private List<ChannelInfo> channel;
    private List<PlaceInfo> place;

    public List<ChannelInfo> getChannel() {
        return channel;
    }

    public List<PlaceInfo> getPlace() {
        return place;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
