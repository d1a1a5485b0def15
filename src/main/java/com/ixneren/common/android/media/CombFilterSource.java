package com.ixneren.common.android.media;

/**
 * Two feedback comb filters side by side, averaged: y[n] = (1 - g) x[n] + g y[n - d], with d in ms.
 * A feedback near 1 rings at 1000 / d Hz and its multiples (the metallic ROBOT voice). The (1 - g)
 * factor keeps those peaks at unity gain, so the rest of the spectrum comes out quieter.
 */
public class CombFilterSource implements AudioSource {
    private AudioSource source;
    private float[] history1;
    private float[] history2;
    private int index1;
    private int index2;
    private float feedback1;
    private float feedback2;
    private short[] outputSamples = new short[4 * 1024];
    private AudioBuffer output = new AudioBuffer(outputSamples, 0);

    public CombFilterSource(AudioSource source, float delay1Ms, float delay2Ms, float feedback1,
            float feedback2) {
        this.source = source;
        this.feedback1 = feedback1;
        this.feedback2 = feedback2;
        history1 = new float[Math.max(1, Math.round(delay1Ms * SAMPLE_RATE / 1000))];
        history2 = new float[Math.max(1, Math.round(delay2Ms * SAMPLE_RATE / 1000))];
    }

    @Override
    public AudioBuffer nextBuffer() {
        AudioBuffer buffer = source.nextBuffer();
        int n = buffer.count;
        if (n > outputSamples.length) {
            outputSamples = new short[n];
            output = new AudioBuffer(outputSamples, 0);
        }
        for (int i = 0; i < n; i++) {
            float x = buffer.samples[i];
            float y1 = (1 - feedback1) * x + feedback1 * history1[index1];
            history1[index1] = y1;
            index1 = (index1 + 1) % history1.length;
            float y2 = (1 - feedback2) * x + feedback2 * history2[index2];
            history2[index2] = y2;
            index2 = (index2 + 1) % history2.length;
            outputSamples[i] = AmplifierSource.clip((y1 + y2) / 2);
        }
        output.setCount(n);
        return output;
    }

    @Override
    public int getLength() {
        return source.getLength();
    }

    @Override
    public boolean isFinished() {
        return source.isFinished();
    }

    @Override
    public void close() {
        source.close();
    }
}
