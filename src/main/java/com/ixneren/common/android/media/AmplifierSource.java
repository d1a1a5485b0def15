package com.ixneren.common.android.media;

/**
 * Multiplies every sample by gain, saturating to the short range.
 */
public class AmplifierSource implements AudioSource {
    private AudioSource source;
    private float gain;
    private short[] outputSamples = new short[4 * 1024];
    private AudioBuffer output = new AudioBuffer(outputSamples, 0);

    public AmplifierSource(AudioSource source, float gain) {
        this.source = source;
        this.gain = gain;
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
            outputSamples[i] = clip(buffer.samples[i] * gain);
        }
        output.setCount(n);
        return output;
    }

    static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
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
