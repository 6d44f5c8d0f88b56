// Stand-in for IronSource's Placement (an ad service): handed to the reward and click callbacks.
package com.ironsource.mediationsdk.model;

/**
 * Empty; IronSource's carries the reward.
 */
public class Placement {
}
