package com.nordelin.ads;

/**
 * The ad server an AdManager requests (see Config)
 */
public enum Env {
    PRODUCTION,
    DEVELOPMENT,
    TEST
}
