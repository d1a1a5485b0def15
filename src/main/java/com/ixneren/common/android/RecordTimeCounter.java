package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Counts down before a recording, then shows the time recorded so far and the input level.
 * The countdown shows countdownImage3, countdownImage2 and countdownImage1 while three, two and
 * one seconds are left, then calls onSaveRequested. The time comes from the counter's own clock;
 * the callback's getMaxAmplitude() is drawn as a level bar (a 16-bit peak, 0 to 32767).
 */
public class RecordTimeCounter extends View {

  private static final int TICK_MS = 100;
  /** The recorder stops saving after three minutes; the counter then ends the session. */
  private static final int MAX_RECORD_SECONDS = 60*3;
  private static final int MAX_LEVEL = 32767;

  private CounterConfig config = new CounterConfig();
  private RecordingCallback recorder;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private int countdownDuration = 3;
  private boolean running = false;
  private boolean counting = false;
  private long startTime;
  private int secondsLeft;
  private int level;
  private String timeText = "";
  private final Paint textPaint = new Paint(), levelPaint = new Paint(), trackPaint = new Paint();
  private final float barHeight;

  public RecordTimeCounter(Context context, AttributeSet attrs) {
    super(context, attrs);
    float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
        getResources().getDisplayMetrics());
    textPaint.setTextSize(textSize);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAntiAlias(true);
    textPaint.setColor(0xff202020);
    levelPaint.setColor(0xff4caf50);
    trackPaint.setColor(0xff505050);
    barHeight = textSize / 4;
  }

  public void setConfig(CounterConfig config) {
    this.config = config;
    requestLayout();
    invalidate();
  }

  public void setRecorder(RecordingCallback recorder) {
    this.recorder = recorder;
  }

  /**
   * Seconds of countdown before onSaveRequested; 0 calls it on the next turn of the main loop.
   */
  public void setCountdownDuration(int seconds) {
    this.countdownDuration = seconds;
  }

  public void startCounter() {
    stopCounter();
    running = true;
    counting = false;
    level = 0;
    timeText = "";
    startTime = SystemClock.uptimeMillis();
    secondsLeft = countdownDuration;
    handler.post(tick);
  }

  public void stopCounter() {
    running = false;
    handler.removeCallbacks(tick);
  }

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (!running) {
        return;
      }
      long elapsed = SystemClock.uptimeMillis() - startTime;
      if (!counting) {
        secondsLeft = countdownDuration - (int) (elapsed / 1000);
        if (secondsLeft > 0) {
          invalidate();
          handler.postDelayed(this, 1000 - elapsed % 1000);
          return;
        }
        counting = true;
        startTime += elapsed;
        elapsed = 0;
        if (recorder != null) {
          recorder.onSaveRequested();
        }
      }
      long seconds = elapsed / 1000;
      timeText = config.prefix + String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
      level = recorder != null ? recorder.getMaxAmplitude() : 0;
      invalidate();
      if (seconds >= MAX_RECORD_SECONDS) {
        stopCounter();
        if (recorder != null) {
          recorder.onCancel();
        }
      } else if (running) {
        handler.postDelayed(this, TICK_MS);
      }
    }
  };

  private Drawable countdownImage() {
    int res = secondsLeft >= 3 ? config.countdownImage3 : secondsLeft == 2 ? config.countdownImage2
        : config.countdownImage1;
    return res != 0 ? getResources().getDrawable(res, null) : null;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (textPaint.getTextSize() * 1.5f + barHeight * 2);
    if (config.countdownImage3 != 0) {
      height = Math.max(height, getResources().getDrawable(config.countdownImage3, null).getIntrinsicHeight());
    }
    height += getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    if (running && !counting) {
      Drawable image = countdownImage();
      if (image != null) {
        int iw = image.getIntrinsicWidth();
        int ih = Math.min(image.getIntrinsicHeight(), h);
        image.setBounds((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        image.draw(canvas);
      }
      return;
    }
    float barTop = h - getPaddingBottom() - barHeight * 1.5f;
    canvas.drawText(timeText, w / 2f, barTop - barHeight, textPaint);
    float left = getPaddingLeft() + barHeight;
    float right = w - getPaddingRight() - barHeight;
    canvas.drawRect(left, barTop, right, barTop + barHeight, trackPaint);
    float fill = Math.min(1f, Math.max(0, level) / (float) MAX_LEVEL);
    canvas.drawRect(left, barTop, left + (right - left) * fill, barTop + barHeight, levelPaint);
  }

  /**
   * prefix goes before the time; countdownImage1, countdownImage2 and countdownImage3 are the
   * drawables shown with one, two and three seconds of countdown left.
   */
  public static class CounterConfig {
    public String prefix = "";
    public int countdownImage1;
    public int countdownImage2;
    public int countdownImage3;
  }

  public interface RecordingCallback {
    /** The countdown is over: recording should start. */
    void onSaveRequested();

    /** The counter reached the longest recording and ends the session. */
    void onCancel();

    /** Asked every tick for the level to show. */
    int getMaxAmplitude();
  }
}
