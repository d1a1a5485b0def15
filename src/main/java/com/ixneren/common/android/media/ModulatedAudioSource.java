package com.ixneren.common.android.media;

/**
 * The chorus voice: the source read through a delay that swings slowly between 0 and DEPTH_MS,
 * which bends its pitch a little up and down against the dry copy. Same length as the source.
 */
public class ModulatedAudioSource implements AudioSource {
    private static final float DEPTH_MS = 4f;
    private static final double RATE_HZ = 1.0;

    private AudioSource source;
    private short[] history;
    private int writeIndex;
    private double phase;
    private short[] outputSamples = new short[4 * 1024];
    private AudioBuffer output = new AudioBuffer(outputSamples, 0);

    public ModulatedAudioSource(AudioSource source) {
        this.source = source;
        history = new short[(int) (DEPTH_MS * SAMPLE_RATE / 1000) + 2];
    }

    @Override
    public AudioBuffer nextBuffer() {
        AudioBuffer buffer = source.nextBuffer();
        int n = buffer.count;
        if (n > outputSamples.length) {
            outputSamples = new short[n];
            output = new AudioBuffer(outputSamples, 0);
        }
        int length = history.length;
        double depth = DEPTH_MS * SAMPLE_RATE / 1000;
        for (int i = 0; i < n; i++) {
            writeIndex = (writeIndex + 1) % length;
            history[writeIndex] = buffer.samples[i];
            double delay = depth * (1 - Math.cos(phase)) / 2;
            phase += 2 * Math.PI * RATE_HZ / SAMPLE_RATE;
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
            }
            int whole = (int) delay;
            double fraction = delay - whole;
            int newer = history[(writeIndex - whole + length) % length];
            int older = history[(writeIndex - whole - 1 + length) % length];
            outputSamples[i] = (short) Math.round(newer + fraction * (older - newer));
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
