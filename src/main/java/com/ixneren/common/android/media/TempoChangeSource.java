/*
 * Changes playback speed by feeding another source through a SimilarityStretcher at the given
 * tempo. It pulls data the same way PitchShiftSource does: the source is read only while fewer
 * than 1024 samples are queued, and each call drains up to one output buffer from the stretcher.
 */
package com.ixneren.common.android.media;

public class TempoChangeSource implements AudioSource {
    private AudioSource source;
    private float tempo;
    private short[] outputSamples = new short[4*1024]; 
    private AudioBuffer output = new AudioBuffer(outputSamples);
    
    private SimilarityStretcher stretcher;

    
    public TempoChangeSource(AudioSource source, float tempo) {
        this.source = source;
        this.tempo = tempo;
        stretcher = SimilarityStretcher.create();
        // The stretcher is set up for AudioSource.SAMPLE_RATE, the same rate the file sources and
        // WavFileWriter use.
        stretcher.setParameters(SAMPLE_RATE, 40, 15, 8);
        stretcher.setTempo(tempo);
    }
    
    @Override
    public AudioBuffer nextBuffer() {
        SampleQueue stretchQueue = stretcher.getOutputQueue();
        if (stretchQueue.size() < 1024) {
            AudioBuffer buffer = source.nextBuffer();
        
            int samples = buffer.count;
            if (samples > outputSamples.length) {
                outputSamples = new short[buffer.count + 100];
                output = new AudioBuffer(outputSamples);
            }
            if (samples > 0) {
                stretcher.process(buffer.samples, samples);
            }
        }

        int nOut = stretchQueue.take(output.samples, output.samples.length);
        output.setCount(nOut);
        
        return output;
    }

    @Override
    public int getLength() {
        // The reported length scales by 1/tempo; 1000 ms at 0.75 becomes 1333 ms.
        return (int) (source.getLength() / tempo);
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
