/*
 * Hands out silence in chunks of at most 1024 samples until the delay is used up, then passes
 * every call to the source.
 */
package com.ixneren.common.android.media;

/**
 * Plays delayMs of silence, then the source.
 */
public class DelayedAudioSource implements AudioSource {
    private AudioSource source;
    private int delayMs;
    private int silenceLeft;
    private AudioBuffer silence = new AudioBuffer(new short[1024], 0);

    public DelayedAudioSource(AudioSource source, int delayMs) {
        this.source = source;
        this.delayMs = delayMs;
        // Example: 500 ms at 44100 Hz gives 22050 samples; the long product avoids int overflow
        // for long delays.
        this.silenceLeft = (int) ((long) delayMs * SAMPLE_RATE / 1000);
    }

    @Override
    public AudioBuffer nextBuffer() {
        if (silenceLeft > 0) {
            int n = Math.min(silenceLeft, silence.samples.length);
            silenceLeft -= n;
            silence.setCount(n);
            return silence;
        }
        return source.nextBuffer();
    }

    @Override
    public int getLength() {
        // The length in ms includes the silence.
        return source.getLength() + delayMs;
    }

    @Override
    public boolean isFinished() {
        return silenceLeft == 0 && source.isFinished();
    }

    @Override
    public void close() {
        source.close();
    }
}
