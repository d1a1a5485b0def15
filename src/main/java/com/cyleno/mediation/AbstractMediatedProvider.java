package com.cyleno.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the mediated providers. A load fetches the slot's instructions off the main thread, then
 * on the main thread builds the provider class named there, calls its init with the values given
 * there, loads it and forwards what it reports to this provider's listener.
 */
public abstract class AbstractMediatedProvider {
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    private final String slotId;
    /** The provider built from the latest instructions. */
    protected AdProvider provider;
    /** Set while a load is in progress, from loadInBackground until it fails or the provider reports. */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    /** Seconds between banner reloads, from the instructions; 0 or less: no reloads. */
    protected int refreshInterval;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediationInstructionsLoader instructionsLoader;
    private AdListener listener;
    private String loadedProviderName;

    public AbstractMediatedProvider(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
        instructionsLoader = new MediationInstructionsLoader(context, slotId);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The name the current provider reported when it loaded, or null.
     */
    public String getLoadedProviderName() {
        return loadedProviderName;
    }

    /**
     * A call while a load is in progress is ignored.
     */
    protected void loadInBackground(final Context context) {
        this.context = context;
        if (loading.getAndSet(true)) {
            Logger.warn("called but already loading, ignoring. slotId: " + slotId);
            return;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    final String instructions = instructionsLoader.getInstructions();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            loadProvider(context, instructions);
                        }
                    });
                } catch (MediationException e) {
                    Logger.warn(e.getMessage());
                    if (e.isClearCache()) {
                        instructionsLoader.clearCache();
                    }
                    fail(AdError.INTERNAL_ERROR);
                } catch (IOException e) {
                    Logger.warn("Cannot get mediation instructions: " + e);
                    fail(AdError.NETWORK_ERROR);
                }
            }
        }, "MediationInstructions").start();
    }

    private void loadProvider(Context context, String instructions) {
        AdProvider next;
        try {
            String[] lines = instructions.split("\n");
            refreshInterval = Integer.parseInt(lines[0].substring("refresh=".length()));
            String[] parts = lines[1].substring("provider=".length()).split(",", -1);
            Object[] values = Arrays.copyOfRange(parts, 1, parts.length, Object[].class);
            next = (AdProvider) Class.forName(parts[0]).getDeclaredConstructor().newInstance();
            next.getClass().getMethod("init", Object[].class).invoke(next, new Object[] {values});
        } catch (Exception e) {
            Logger.debug("error: ", e);
            ErrorReporter.getInstance().report(e);
            onFailed(AdError.INTERNAL_ERROR);
            return;
        }
        if (provider != null) {
            provider.destroy();
        }
        provider = next;
        loadedProviderName = null;
        next.setListener(new AdListener() {
            @Override public void onLoaded(String providerName) {
                loadedProviderName = providerName;
                loading.set(false);
                if (listener != null) {
                    listener.onLoaded(providerName);
                }
            }

            @Override public void onFailedToLoad(AdError error) {
                onFailed(error);
            }

            @Override public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override public void onDismissed() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        next.load(context);
    }

    private void fail(final AdError error) {
        handler.post(new Runnable() {
            @Override public void run() {
                onFailed(error);
            }
        });
    }

    private void onFailed(AdError error) {
        loading.set(false);
        if (listener != null) {
            listener.onFailedToLoad(error);
        }
    }
}
