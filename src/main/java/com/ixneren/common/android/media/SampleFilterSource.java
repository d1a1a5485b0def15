package com.ixneren.common.android.media;

/**
 * A source that turns each sample of another source into one output sample, in order. Length and
 * end follow the source.
 */
abstract class SampleFilterSource implements AudioSource {
    private final AudioSource source;
    private short[] outputSamples = new short[4 * 1024];
    private AudioBuffer output = new AudioBuffer(outputSamples, 0);

    SampleFilterSource(AudioSource source) {
        this.source = source;
    }

    /**
     * The output sample for the next input sample.
     */
    protected abstract short filter(short sample);

    @Override
    public AudioBuffer nextBuffer() {
        AudioBuffer buffer = source.nextBuffer();
        int n = buffer.count;
        if (n > outputSamples.length) {
            outputSamples = new short[n];
            output = new AudioBuffer(outputSamples, 0);
        }
        for (int i = 0; i < n; i++) {
            outputSamples[i] = filter(buffer.samples[i]);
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
