package com.ixneren.common.android.media;

/**
 * Adds two sources with a gain each, saturating to the short range. The first one leads: each
 * buffer has its length, and the mix's length and end are its own. The second (which may be a
 * long RepeatingAudioSource) is queued to match and cut off when the first ends.
 */
public class MixedAudioSource implements AudioSource {
    private AudioSource first;
    private AudioSource second;
    private float firstGain;
    private float secondGain;
    private SampleQueue secondQueue = new SampleQueue(1);
    private short[] outputSamples = new short[4 * 1024];
    private AudioBuffer output = new AudioBuffer(outputSamples, 0);

    public MixedAudioSource(AudioSource first, AudioSource second, float gain) {
        this(first, second, gain, gain);
    }

    public MixedAudioSource(AudioSource first, AudioSource second, float firstGain,
            float secondGain) {
        this.first = first;
        this.second = second;
        this.firstGain = firstGain;
        this.secondGain = secondGain;
    }

    @Override
    public AudioBuffer nextBuffer() {
        AudioBuffer buffer = first.nextBuffer();
        int n = buffer.count;
        if (n > outputSamples.length) {
            outputSamples = new short[n];
            output = new AudioBuffer(outputSamples, 0);
        }
        // A few empty buffers in a row from an unfinished second source leave it short this time.
        int misses = 0;
        while (secondQueue.size() < n && misses < 4) {
            AudioBuffer other = second.nextBuffer();
            if (other.count > 0) {
                secondQueue.put(other.samples, other.count);
            } else if (second.isFinished()) {
                break;
            } else {
                misses++;
            }
        }
        int available = Math.min(n, secondQueue.size());
        short[] queued = secondQueue.getBuffer();
        int at = secondQueue.getReadPosition();
        for (int i = 0; i < n; i++) {
            float value = buffer.samples[i] * firstGain;
            if (i < available) {
                value += queued[at + i] * secondGain;
            }
            outputSamples[i] = AmplifierSource.clip(value);
        }
        secondQueue.consume(available);
        output.setCount(n);
        return output;
    }

    @Override
    public int getLength() {
        return first.getLength();
    }

    @Override
    public boolean isFinished() {
        return first.isFinished();
    }

    @Override
    public void close() {
        first.close();
        second.close();
    }
}
