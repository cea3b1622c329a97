package com.nordelin.ads;

/**
 * toString returns the message, so logging or concatenating a constant prints the text rather than
 * the enum name.
 */
public enum ErrorCode {

    /**
     * Campaigns not found: No ads found for the specified Publication Id.
     */
    NO_AD("No ads found."),

    /**
     * Request error: Invalid Publication Id.
     */
    PUBLICATION_NOT_FOUND("Publication not found. Please check publication id."),

    /**
     * Network error: Unable to connect to the server.
     */
    NETWORK_ERROR("Unable to connect to server."),

    /**
     * Response error: Invalid response from the server.
     */
    SERVER_ERROR("Invalid response from server."),

    /**
     * CacheService error: Unable to use cacheService
     */
    CACHE_SERVICE_ERROR("Unable to use cacheService"),

    /**
     * Hardware acceleration error: Hardware acceleration is disabled
     */
    HARDWARE_ACCELERATION_DISABLED("Android hardware acceleration is disabled"),

    /**
     * Used when no more specific category fits, such as encoding or package lookup failures.
     */
    UNSPECIFIED("Unspecified error.");

    ErrorCode(String message){
        this.message = message;
    }

    private final String message;

    @Override
    public String toString(){
        return message;
    }
}
