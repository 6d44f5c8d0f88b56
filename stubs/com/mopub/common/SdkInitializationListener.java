// Stand-in for MoPub's SdkInitializationListener (an ad service).
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
