package com.ixneren.common.android.media;

/**
 * A pull stream of mono 16-bit samples at SAMPLE_RATE. Producers reuse the buffer they return, so
 * a caller copies what it keeps before the next call. A count of 0 with isFinished() means the
 * stream is drained; a count of 0 without it means nothing is ready yet.
 */
public interface AudioSource {

    int SAMPLE_RATE = AudioRecordSupport.getSampleRate();

    AudioBuffer EMPTY_BUFFER = new AudioBuffer(new short[0], 0);

    AudioBuffer nextBuffer();

    /** Length in ms. */
    int getLength();

    boolean isFinished();

    void close();

    class AudioBuffer {
        public short[] samples;
        public int count;

        public AudioBuffer(short[] samples) {
            this(samples, samples.length);
        }

        public AudioBuffer(short[] samples, int count) {
            this.samples = samples;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public short[] getSamples() {
            return samples;
        }
    }
}
