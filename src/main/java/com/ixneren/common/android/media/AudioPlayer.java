package com.ixneren.common.android.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixneren.common.android.Logger;

/**
 * Streams a source to an AudioTrack at AudioSource.SAMPLE_RATE. play() returns at once; a thread
 * of its own pulls buffers until the source is finished and drained, then stops the track, which
 * still plays out what it holds. stop() silences it and ends the thread; release() also frees the
 * track (the thread frees it on its way out if it is still running).
 */
public class AudioPlayer {
    private static final String TAG = "mediakit.AudioPlayer";

    private final AudioSource source;
    private AudioTrack track;
    private volatile boolean stopped = false;
    private boolean running = false;
    private boolean released = false;

    public AudioPlayer(AudioSource source) {
        this.source = source;
    }

    public synchronized void play() {
        if (track != null || released) {
            return;
        }
        int minSize = AudioTrack.getMinBufferSize(AudioSource.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioSource.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, 8 * 1024), AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            Logger.traceError(TAG, "AudioTrack not initialized");
            return;
        }
        track.play();
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                stream();
            }
        }, "AudioPlayer").start();
    }

    private void stream() {
        byte[] bytes = new byte[8 * 1024];
        try {
            while (!stopped) {
                AudioSource.AudioBuffer buffer = source.nextBuffer();
                int n = buffer.getCount();
                if (n == 0) {
                    if (source.isFinished()) {
                        break;
                    }
                    continue;
                }
                if (bytes.length < n * 2) {
                    bytes = new byte[n * 2];
                }
                // 16-bit PCM, low byte first
                for (int i = 0; i < n; i++) {
                    short sample = buffer.samples[i];
                    bytes[2 * i] = (byte) sample;
                    bytes[2 * i + 1] = (byte) (sample >> 8);
                }
                track.write(bytes, 0, n * 2);
            }
            synchronized (this) {
                if (!stopped) {
                    track.stop();
                }
            }
        } catch (RuntimeException e) {
            Logger.traceError(TAG, "Playback failed " + e);
        } finally {
            source.close();
            synchronized (this) {
                running = false;
                if (released) {
                    track.release();
                }
            }
        }
    }

    public synchronized void stop() {
        stopped = true;
        if (track != null && !released && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
            track.flush();
            track.stop();
        }
    }

    public synchronized void release() {
        stop();
        if (!released && track != null && !running) {
            track.release();
        }
        released = true;
    }
}
