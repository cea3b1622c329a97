package com.nordelin.ads.vast;

/**
 * The progress events of a VAST ad, in the order they are reached
 */
public enum VastEventState {
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE
}
