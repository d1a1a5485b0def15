package com.ixneren.common.android.media;

/**
 * TimeStretcher's anti-alias stage: a low-pass FIR filter (Hamming-windowed sinc) of the given
 * length. setRatio sets the cutoff as a fraction of the sample rate, at most 0.5. Each output
 * frame needs length input frames, so process writes count - length frames, consumes as many,
 * and leaves the last length frames queued for the next call.
 */
public class OverlapSearcher {
  private static final int SHIFT = 14;

  private final int length;
  private final int[] coefficients;

  public OverlapSearcher(int length) {
    this.length = length;
    coefficients = new int[length];
    setRatio(0.5f);
  }

  public void setRatio(float ratio) {
    double[] h = new double[length];
    double sum = 0;
    for (int i = 0; i < length; i++) {
      double t = 2 * Math.PI * ratio * (i - (length - 1) / 2.0);
      double sinc = t == 0 ? 1 : Math.sin(t) / t;
      double window = length > 1 ? 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (length - 1)) : 1;
      h[i] = sinc * window;
      sum += h[i];
    }
    for (int i = 0; i < length; i++) {
      coefficients[i] = (int) Math.round(h[i] / sum * (1 << SHIFT));
    }
  }

  /** Returns the frames written to out, which is also the frames to consume from in. */
  public int process(int outPos, short[] out, int inPos, short[] in, int count, int channels) {
    int frames = count - length;
    if (frames <= 0) {
      return 0;
    }
    for (int j = 0; j < frames; j++) {
      for (int c = 0; c < channels; c++) {
        long acc = 0;
        int p = inPos + j * channels + c;
        for (int i = 0; i < length; i++, p += channels) {
          acc += coefficients[i] * in[p];
        }
        acc >>= SHIFT;
        out[outPos + j * channels + c] =
            (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, acc));
      }
    }
    return frames;
  }
}
