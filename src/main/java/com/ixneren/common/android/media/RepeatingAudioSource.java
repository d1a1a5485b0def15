/*
 * Plays a source through once while keeping copies of every non-empty buffer, then replays those
 * copies until repeatLimit passes have been played. passCount counts finished passes and
 * replayIndex is the next stored buffer to return. Once finished, every call returns EMPTY_BUFFER.
 */
package com.ixneren.common.android.media;

import java.util.ArrayList;

public class RepeatingAudioSource implements AudioSource {
    private AudioSource source;
    private int repeatLimit;
    private int passCount = 0;
    private ArrayList<AudioBuffer> bufferHistory = new ArrayList<AudioBuffer>();
    private boolean finished = false;
    private int replayIndex;

    public RepeatingAudioSource(AudioSource source, int repeatLimit) {
        this.source = source;
        this.repeatLimit = repeatLimit;
    }
    
    @Override
    public AudioBuffer nextBuffer() {
        AudioBuffer result;
        // During the live pass, an empty buffer from a source that is not yet finished is returned
        // as it is and not stored.
        if (passCount == 0) {
            result = source.nextBuffer();
            int samples = result.getCount();
            if (samples > 0) {
                // A copy is needed because sources such as PcmFileSource hand back the same buffer
                // object on every call and overwrite it.
                short[] copy = new short[samples];
                System.arraycopy(result.getSamples(), 0, copy, 0, samples);
                AudioBuffer copiedBuffer = new AudioBuffer(copy, samples);
                bufferHistory.add(copiedBuffer);
            } else if (source.isFinished()) {
                passCount++;
                // The end of the live pass starts the replay at index 0 straight away, so no empty
                // buffer appears between passes.
                if (bufferHistory.isEmpty() || repeatLimit == 1) {
                    finished = true;
                    result = EMPTY_BUFFER;
                } else {
                    replayIndex = 1;
                    result = bufferHistory.get(0);
                }
            }
        } else {
            if (bufferHistory.isEmpty() || passCount >= repeatLimit) {
                finished = true;
                result = EMPTY_BUFFER;
            } else {
                // With repeatLimit 3 and five stored buffers: the live pass plays, passCount 1
                // replays buffers 0 to 4, passCount 2 replays them again, and reaching passCount 3
                // finishes the source, three plays in all.
                if (replayIndex >= bufferHistory.size()) {
                    passCount++;
                    if (passCount >= repeatLimit) {
                        finished = true;
                        result = EMPTY_BUFFER;
                    } else {
                        replayIndex = 1;
                        result = bufferHistory.get(0);
                    }
                } else {
                    result = bufferHistory.get(replayIndex++);
                }
            }
        }
        
        return result;
    }

    @Override
    public int getLength() {
        return source.getLength() * repeatLimit;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void close() {
        source.close();
    }
}
