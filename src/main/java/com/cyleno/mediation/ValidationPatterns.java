package com.cyleno.mediation;

import java.util.regex.Pattern;

public class ValidationPatterns {
    /**
     * Mediation instructions, two lines:
     * <pre>
     * refresh=30
     * provider=com.cyleno.mediation.TestBannerProvider,false
     * </pre>
     * the banner refresh interval in seconds (0: none), then the provider's class name followed by
     * its init values, each after a comma.
     */
    public static final Pattern MEDIATION_INSTRUCTIONS = Pattern.compile(
        "refresh=\\d{1,6}\nprovider=[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*(,[^,\n]*)*\n?");
}
