/*
 * String keys naming ad channels, compared with config entries' channelType.
 */
package com.dalnora.sdk;

public interface ChannelType {

    String _Admob = "admob";
    String _Ironsource = "ironsource";
    String _Mobikok = "mobikok";
    String _Facebook = "facebook";
    String _Mopub = "mopub";
}
