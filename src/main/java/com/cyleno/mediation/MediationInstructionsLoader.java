/*
 * Fetches mediation instructions for one slot through a disk cache that accepts only content
 * matching the instructions pattern. getInstructions clears the cache in debug modes, then loads
 * through it. It records the country reported in the response headers and returns the content, or
 * throws when the content failed validation.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.CountryStore;
import com.cyleno.CyleNo;
import com.cyleno.ServerConfig;
import com.ixneren.common.android.AppUtils;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;

import java.io.IOException;
import java.util.List;

public class MediationInstructionsLoader {
    private static final String TAG = MediationInstructionsLoader.class.getSimpleName();
    private InstructionCache instructionsCache;
    private final CountryStore countryStore;

    public MediationInstructionsLoader(Context context, String slotId) {
        countryStore = CountryStore.getInstance(context);
        // The query carries the slot, the fixed instruction format "v4", the app's version code,
        // package name and account ID, so each slot and app build gets its own request URL.
        String url =
            String.format("%s/mi?slotId=%s&mivc=%s&avc=%s&pid=%s&aid=%s", ServerConfig.getInstance().getBaseUrl(context), slotId, "v4",
                          AppUtils.getVersionCode(context), AppUtils.getPackageName(context), CyleNo.getAccountId());
        String cacheDir = FileUtils.joinPath(context.getCacheDir().getAbsolutePath(), "/piq/mediation_instructions/");
        instructionsCache = new InstructionCache(url, cacheDir, 1024, new InstructionCache.ContentValidator() {
            @Override public boolean validate(String content) {
                // matches() requires the whole content to fit the pattern, not just a prefix of
                // it.
                return ValidationPatterns.MEDIATION_INSTRUCTIONS.matcher(content).matches();
            }
        });
    }

    public String getInstructions() throws MediationException, IOException {
        // Clearing first forces the following load to fetch fresh content instead of reusing the
        // cached copy.
        if (DebugSettings.isEnabled() || CyleNo.isDebugReloadMediationInstructions()) {
            Logger.debug("DebugSettings: Clearing cache so we get fresh MI.");
            instructionsCache.clear();
        }
        InstructionCache.CacheResult result = instructionsCache.load();
        if (result.hasHeaders()) {
            // The server reports the user's country in a response header
            List<String> values = result.getHeaderValues("X-piq-country");
            // The country is stored only when exactly one header value is present. Zero or several
            // values leave the stored country unchanged.
            if (values != null && values.size() == 1) {
                String value = values.get(0);
                Logger.debug("Extracted country information from MI: " + value);

                countryStore.setCountry(value);
                countryStore.save();
            }
        }
        String instructions = result.getContent();
        // The content is read first so the exception message can include what was rejected.
        if (!result.isValid()) {
            throw new MediationException("Failed validation, got: " + instructions, true);
        }
        return instructions;
    }

    public void clearCache() {
        instructionsCache.clear();
    }
}
