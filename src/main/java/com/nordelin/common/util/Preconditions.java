package com.nordelin.common.util;

public class Preconditions {

    /**
     * Checks that answer false instead of throwing
     */
    public static class NoThrow {
        public static boolean checkNotNull(Object object) {
            return object != null;
        }
    }
}
