package com.cyleno.mediation;

/**
 * Mediation instructions that cannot be used. With clearCache set, the cached copy should go too.
 */
public class MediationException extends Exception {
    private final boolean clearCache;

    public MediationException(String message, boolean clearCache) {
        super(message);
        this.clearCache = clearCache;
    }

    public boolean isClearCache() {
        return clearCache;
    }
}
