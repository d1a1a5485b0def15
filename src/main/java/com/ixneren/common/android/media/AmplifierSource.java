/*
 * Scales each sample of the wrapped source through SampleFilterSource's per-sample loop, then
 * rounds and clamps the product.
 */
package com.ixneren.common.android.media;

/**
 * Multiplies every sample by gain, saturating to the short range.
 */
public class AmplifierSource extends SampleFilterSource {
    private float gain;

    public AmplifierSource(AudioSource source, float gain) {
        super(source);
        this.gain = gain;
    }

    @Override
    protected short filter(short sample) {
        return clip(sample * gain);
    }

    static short clip(float value) {
        // Example: gain 2 on 20000 gives 40000, clamped to 32767; 0.4 rounds to 0.
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }
}
