/*
 * Changes a stream's sample count by linear interpolation in 16.16 fixed point, chained with an
 * OverlapSearcher pass, and leaves the results in an output queue for callers to drain. Callers
 * create an instance, set the tempo, feed chunks with process and take from getOutputQueue. Below
 * tempo 1 the input is resampled into the source queue first and then searched; otherwise the
 * searcher runs first on the raw input and its result is resampled. The resampler keeps the last
 * input sample and the fractional position between calls, so consecutive chunks join without a
 * gap.
 */
package com.ixneren.common.android.media;

/**
 * Abstract class that changes the rate of a sample stream by resampling,
 * combined with a pass through an {@link OverlapSearcher}.
 */
public abstract class TimeStretcher {
  /**
   * Fixed point with 16 fraction bits: ONE is 65536 and stands for a full one-sample step.
   */
  private static final int ONE_SHIFT = 16;
  private static final int ONE = 1 << ONE_SHIFT;

  private SampleQueue sourceQueue;
  private SampleQueue outputQueue;
  private SampleQueue searchQueue;

  private float tempo;

  private boolean stretching;

  private int channels = 1;

  private OverlapSearcher filter;

  /**
   * Constructor. Sets channels to default. Sets stretching to default.
   */
  private TimeStretcher() {
    channels = 1;
    stretching = true;
    tempo = 0;

    filter = new OverlapSearcher(32);

    sourceQueue = new SampleQueue(channels);
    searchQueue = new SampleQueue(channels);
    outputQueue = new SampleQueue(channels);
  }

  public static TimeStretcher create() {
    return new LinearResampler();
  }

  public void setTempo(float tempo) {
    this.tempo = tempo;

    // The searcher ratio is half the tempo below 1 and half its inverse above 1, so it never
    // exceeds 0.5; tempo 2.0 gives 0.25 and tempo 0.8 gives 0.4.
    float step = (tempo > 1.0f) ? (0.5f / tempo) : (0.5f * tempo);
    filter.setRatio(step);
  }

  public void process(short[] data, int count) {
    processSamples(data, count);
  }

  public SampleQueue getOutputQueue() {
    return outputQueue;
  }

  private void processSlow(short[] data, int count) {
    // resample into the source queue first, then pass it through the searcher
    int needSamples = (int) (count / tempo + 16);
    int nTo = sourceQueue.reserve(needSamples);
    int offset = resampleTo(nTo, sourceQueue.getBuffer(), 0, data, count);
    sourceQueue.commit(offset);

    int srcCount = sourceQueue.size();
    needSamples = filter.process(
        outputQueue.reserve(srcCount),
        outputQueue.getBuffer(),
        sourceQueue.getReadPosition(), sourceQueue.getBuffer(), srcCount, channels);
    outputQueue.commit(needSamples);
    sourceQueue.consume(needSamples);
  }

  private void processFast(short[] data, int count) {
    // pass the input through the searcher first, then resample its result

    sourceQueue.put(data, count);

    int srcCount = sourceQueue.size();
    int needSamples = filter.process(
        searchQueue.reserve(srcCount),
        searchQueue.getBuffer(),
        sourceQueue.getReadPosition(), sourceQueue.getBuffer(), srcCount, channels);

    // When the searcher consumes nothing, nothing is resampled on this call and the input stays
    // queued for the next one.
    if (needSamples == 0) {
      return;
    }
    sourceQueue.consume(needSamples);

    // time stretching
    int outSamples = (int) (needSamples / tempo + 16);
    int nTo = outputQueue.reserve(outSamples);
    outSamples = resampleTo(nTo, outputQueue.getBuffer(),
        searchQueue.getReadPosition(), searchQueue.getBuffer(), needSamples);
    outputQueue.commit(outSamples);

    return;
  }

  private void processSamples(short[] data, int count) {
    if (count == 0) {
      return;
    }

    if (!stretching) {
      int needSamples = (int) (count / tempo + 1);
      int nTo = outputQueue.reserve(needSamples);
      needSamples = resampleTo(nTo, outputQueue.getBuffer(), 0, data, count);
      outputQueue.commit(needSamples);
    } else {
      if (tempo < 1.0) {
        processSlow(data, count);
      } else {
        processFast(data, count);
      }
    }
  }

  private int resampleTo(int outPos, short[] output, int inPos, short[] input,
      int numSamples) {
    return resample(outPos, output, inPos, input, numSamples);
  }

  public void reset() {};

  // returns outputted sample count
  abstract int resample(int outPos, short[] output,
      int inPos, short[] input, int inputLength);

  private static class LinearResampler extends TimeStretcher {
    @Override
    public void reset() {
      fraction = 0;
      lastSample = 0;
    }

    /**
     * The base constructor leaves tempo at 0, so this sets 1.0; the override computes step before
     * delegating to the base setTempo.
     */
    public LinearResampler() {
      reset();
      setTempo(1.0f);
    }

    @Override
    int resample(int outPos, short[] output,
        int inPos, short[] input, int inputLength) {
      if (inputLength == 0) {
        return 0;
      }

      int outputCount = 0;

      // First emits samples between the previous chunk's last sample and this chunk's first, so
      // the joint is interpolated as fraction climbs to ONE.
      while (fraction <= ONE) {
        output[outPos + outputCount] =
            (short) (((ONE - fraction) * lastSample
                + fraction * input[inPos + 0]) / ONE);
        ++outputCount;
        fraction += step;
      }
      fraction -= ONE;

      int srcCount = 0;
      while (true) {
        // Each time fraction passes ONE, the read position moves on by one input sample; a step
        // above ONE skips samples and a step below ONE reuses positions, giving fewer or more
        // outputs than inputs.
        if (fraction > ONE) {
          fraction -= ONE;
          ++srcCount;
          // Stops one sample short of the end because interpolation needs a pair; that final
          // sample becomes lastSample and bridges into the next chunk.
          if (srcCount >= inputLength - 1) {
            // all input consumed.
            // remember last one, and return.
            lastSample = input[inPos + inputLength - 1];
            break;
          }
        } else {

          // interpolate
          short one = input[inPos + srcCount];
          short two = input[inPos + srcCount + 1];
          // Both weights stay within 0 to ONE, so the sum fits in an int: 65536 × 32767 is just
          // under 2^31.
          short newSample = (short) (((ONE - fraction) * one + fraction
              * two) / ONE);

          output[outPos + outputCount] = newSample;
          ++outputCount;

          fraction += step;
        }
      }

      return outputCount;
    }

    @Override
    public void setTempo(float tempo) {
      // Rounded fixed-point step; tempo 1.25 gives 81920, and tempo 2.0 gives 131072, which emits
      // about one output per two inputs.
      step = (int) (ONE * tempo + .5f);
      super.setTempo(tempo);
    }

    private int step;
    /**
     * Carried between calls: fraction is the position past the last consumed input sample, and
     * lastSample is the final input of the previous chunk.
     */
    private int fraction;
    private short lastSample;
  }

}
