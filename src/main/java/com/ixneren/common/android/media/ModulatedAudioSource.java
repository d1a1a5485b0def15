package com.ixneren.common.android.media;

/**
 * The chorus voice: the source read through a delay that swings slowly between 0 and DEPTH_MS,
 * which bends its pitch a little up and down against the dry copy. Same length as the source.
 */
public class ModulatedAudioSource extends SampleFilterSource {
    private static final float DEPTH_MS = 4f;
    private static final double RATE_HZ = 1.0;

    private short[] history;
    private double depth = DEPTH_MS * SAMPLE_RATE / 1000;
    private int writeIndex;
    private double phase;

    public ModulatedAudioSource(AudioSource source) {
        super(source);
        history = new short[(int) (DEPTH_MS * SAMPLE_RATE / 1000) + 2];
    }

    @Override
    protected short filter(short sample) {
        int length = history.length;
        writeIndex = (writeIndex + 1) % length;
        history[writeIndex] = sample;
        double delay = depth * (1 - Math.cos(phase)) / 2;
        phase += 2 * Math.PI * RATE_HZ / SAMPLE_RATE;
        if (phase > 2 * Math.PI) {
            phase -= 2 * Math.PI;
        }
        int whole = (int) delay;
        double fraction = delay - whole;
        int newer = history[(writeIndex - whole + length) % length];
        int older = history[(writeIndex - whole - 1 + length) % length];
        return (short) Math.round(newer + fraction * (older - newer));
    }
}
