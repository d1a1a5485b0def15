package com.ixneren.common.android.media;

/**
 * Two feedback comb filters side by side, averaged: y[n] = (1 - g) x[n] + g y[n - d], with d in ms.
 * A feedback near 1 rings at 1000 / d Hz and its multiples (the metallic ROBOT voice). The (1 - g)
 * factor keeps those peaks at unity gain, so the rest of the spectrum comes out quieter.
 */
public class CombFilterSource extends SampleFilterSource {
    private float[] history1;
    private float[] history2;
    private int index1;
    private int index2;
    private float feedback1;
    private float feedback2;

    public CombFilterSource(AudioSource source, float delay1Ms, float delay2Ms, float feedback1,
            float feedback2) {
        super(source);
        this.feedback1 = feedback1;
        this.feedback2 = feedback2;
        history1 = new float[Math.max(1, Math.round(delay1Ms * SAMPLE_RATE / 1000))];
        history2 = new float[Math.max(1, Math.round(delay2Ms * SAMPLE_RATE / 1000))];
    }

    @Override
    protected short filter(short sample) {
        float x = sample;
        float y1 = (1 - feedback1) * x + feedback1 * history1[index1];
        history1[index1] = y1;
        index1 = (index1 + 1) % history1.length;
        float y2 = (1 - feedback2) * x + feedback2 * history2[index2];
        history2[index2] = y2;
        index2 = (index2 + 1) % history2.length;
        return AmplifierSource.clip((y1 + y2) / 2);
    }
}
