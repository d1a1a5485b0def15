/*
 * Each output pulls from the shared source only when its own queue is empty, then copies that
 * buffer into every output's queue. Every reader therefore gets the same samples in source order,
 * and slower readers build a backlog.
 */
package com.ixneren.common.android.media;

/**
 * Lets several readers share one source. Each output keeps its own queue of copies; when one runs
 * dry, the next source buffer is copied into every queue.
 */
public class AudioSplitter {
    private AudioSource source;
    private Output[] outputs;

    public AudioSplitter(AudioSource source, int count) {
        this.source = source;
        outputs = new Output[count];
        for (int i = 0; i < count; i++) {
            outputs[i] = new Output();
        }
    }

    public AudioSource getOutput(int index) {
        return outputs[index];
    }

    private class Output implements AudioSource {
        private SampleQueue queue = new SampleQueue(1);
        private short[] samples = new short[4 * 1024];
        private AudioBuffer buffer = new AudioBuffer(samples, 0);

        @Override
        public AudioBuffer nextBuffer() {
            if (queue.size() == 0) {
                AudioBuffer next = source.nextBuffer();
                for (Output output : outputs) {
                    output.queue.put(next.samples, next.count);
                }
            }
            // At most 4096 samples come out per call; anything longer stays queued for the next
            // call.
            buffer.setCount(queue.take(samples, samples.length));
            return buffer;
        }

        @Override
        public int getLength() {
            return source.getLength();
        }

        @Override
        public boolean isFinished() {
            // An output ends only after its own queue is drained, even if the source has already
            // finished.
            return queue.size() == 0 && source.isFinished();
        }

        @Override
        public void close() {
            // Every output closes the same shared source.
            source.close();
        }
    }
}
