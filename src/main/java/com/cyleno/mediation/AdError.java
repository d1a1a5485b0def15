package com.cyleno.mediation;

public enum AdError {
    /** The provider had no ad to give. */
    NO_FILL,
    /** The mediation instructions could not be fetched. */
    NETWORK_ERROR,
    /** The instructions were rejected or named a provider that could not be built. */
    INTERNAL_ERROR
}
