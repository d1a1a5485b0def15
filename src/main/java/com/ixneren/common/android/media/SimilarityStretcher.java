package com.ixneren.common.android.media;

/**
 * Changes tempo and keeps pitch. The input is cut into sequences that are laid end to end with a
 * cross-fade over the overlap; each sequence starts at the spot of the seek window that best
 * matches the end of the one before (overlap-add with a similarity search). The read position
 * advances tempo times what is written, so the output is about input / tempo long. Input shorter
 * than one sequence plus the seek window stays queued.
 */
public class SimilarityStretcher {
  private final SampleQueue inputQueue = new SampleQueue(1);
  private final SampleQueue outputQueue = new SampleQueue(1);

  private float tempo = 1.0f;
  private int sequenceLength;
  private int seekLength;
  private int overlapLength;
  private short[] overlapTail;
  private double nominalSkip;
  private double skipFraction;
  private int samplesNeeded;
  private boolean beginning = true;

  private SimilarityStretcher() {
  }

  public static SimilarityStretcher create() {
    return new SimilarityStretcher();
  }

  public void setParameters(int sampleRate, int sequenceMs, int seekWindowMs, int overlapMs) {
    overlapLength = Math.max(1, sampleRate * overlapMs / 1000);
    sequenceLength = Math.max(2 * overlapLength, sampleRate * sequenceMs / 1000);
    seekLength = Math.max(1, sampleRate * seekWindowMs / 1000);
    overlapTail = new short[overlapLength];
    setTempo(tempo);
  }

  public void setTempo(float tempo) {
    this.tempo = tempo;
    nominalSkip = tempo * (sequenceLength - overlapLength);
    samplesNeeded = Math.max((int) (nominalSkip + 0.5) + overlapLength, sequenceLength) + seekLength;
  }

  public SampleQueue getOutputQueue() {
    return outputQueue;
  }

  public void process(short[] data, int count) {
    inputQueue.put(data, count);
    int written = sequenceLength - overlapLength;
    while (inputQueue.size() >= samplesNeeded) {
      short[] in = inputQueue.getBuffer();
      int pos = inputQueue.getReadPosition();
      int start = pos;
      if (beginning) {
        // nothing to fade from yet: the first cross-fade is with the input itself
        System.arraycopy(in, pos, overlapTail, 0, overlapLength);
        beginning = false;
      } else {
        start += seekBestOverlap(in, pos);
      }

      int at = outputQueue.reserve(written);
      short[] out = outputQueue.getBuffer();
      for (int i = 0; i < overlapLength; i++) {
        out[at + i] = (short) ((overlapTail[i] * (overlapLength - i) + in[start + i] * i) / overlapLength);
      }
      System.arraycopy(in, start + overlapLength, out, at + overlapLength, written - overlapLength);
      outputQueue.commit(written);
      System.arraycopy(in, start + written, overlapTail, 0, overlapLength);

      skipFraction += nominalSkip;
      int skip = (int) skipFraction;
      skipFraction -= skip;
      inputQueue.consume(skip);
    }
  }

  /** Coarse pass every 4th offset, then the neighbours of the best one. */
  private int seekBestOverlap(short[] in, int pos) {
    int best = 0;
    double bestScore = -Double.MAX_VALUE;
    for (int offset = 0; offset < seekLength; offset += 4) {
      double score = similarity(in, pos + offset);
      if (score > bestScore) {
        bestScore = score;
        best = offset;
      }
    }
    int coarse = best;
    for (int offset = Math.max(0, coarse - 3); offset <= Math.min(seekLength - 1, coarse + 3); offset++) {
      double score = similarity(in, pos + offset);
      if (score > bestScore) {
        bestScore = score;
        best = offset;
      }
    }
    return best;
  }

  /** Normalized cross-correlation of the previous sequence's tail with the input at start. */
  private double similarity(short[] in, int start) {
    long correlation = 0;
    long energy = 0;
    for (int i = 0; i < overlapLength; i++) {
      int s = in[start + i];
      correlation += overlapTail[i] * s;
      energy += s * s;
    }
    return correlation / Math.sqrt(energy + 1.0);
  }
}
