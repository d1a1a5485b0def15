package com.ixneren.common.android.media;

/**
 * A FIFO of interleaved samples in one growing array. Counts are in frames (one sample per
 * channel); positions are indexes into getBuffer(). reserve may move or replace the array, so
 * getBuffer() is read after it.
 */
public class SampleQueue {
  private final int channels;
  private short[] buffer = new short[1024];
  private int readPos;
  private int size;

  public SampleQueue(int channels) {
    this.channels = channels;
  }

  /**
   * Makes room for n more frames and returns where they go: read position + size. On an empty
   * queue that is getReadPosition().
   */
  public int reserve(int n) {
    int needed = (size + n) * channels;
    if (readPos + needed > buffer.length) {
      short[] target = buffer;
      if (needed > buffer.length) {
        target = new short[needed + needed / 2 + 1024];
      }
      System.arraycopy(buffer, readPos, target, 0, size * channels);
      buffer = target;
      readPos = 0;
    }
    return readPos + size * channels;
  }

  public short[] getBuffer() {
    return buffer;
  }

  /** Adds n frames written at the index reserve returned. */
  public void commit(int n) {
    size += n;
  }

  public int getReadPosition() {
    return readPos;
  }

  public void consume(int n) {
    n = Math.min(n, size);
    size -= n;
    readPos = size == 0 ? 0 : readPos + n * channels;
  }

  public void put(short[] samples, int n) {
    int at = reserve(n);
    System.arraycopy(samples, 0, buffer, at, n * channels);
    size += n;
  }

  /** Moves up to max frames into dst and returns how many. */
  public int take(short[] dst, int max) {
    int n = Math.min(max, size);
    System.arraycopy(buffer, readPos, dst, 0, n * channels);
    consume(n);
    return n;
  }

  public int size() {
    return size;
  }
}
