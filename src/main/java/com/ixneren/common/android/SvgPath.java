/*
 * parse walks the d string once: each letter starts a new PathCommand, and each number fills that
 * command's value array in order. scale changes those values in place and returns the same object,
 * and toPath replays the commands onto a new android Path, so scaling after toPath does not affect
 * Paths already built.
 */
package com.ixneren.common.android;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser and scaler for a limited form of SVG path.<br>
 * Currently only absolute L,M,Z,Q,C commands and O (circle) are supported.
 */
public class SvgPath {
  
  /**
   * One command: its letter and a coordinate array whose size depends on the letter.
   */
  static class PathCommand {
    char command;
    float[] values;
    
    /**
     * Z and any unlisted letter get no array, so a number after them makes setValue throw
     * NullPointerException; more numbers than the array holds throw
     * ArrayIndexOutOfBoundsException.
     */
    private PathCommand(char command) {
      this.command = command;
      switch (command) {
      case 'M':
      case 'L':
        values = new float[2];
        break;
      case 'C':
        values = new float[6];
        break;
      case 'Q':
        values = new float[4];
        break;
      case 'O':
        values = new float[3];
        break;
      }
    }
    
    private void setValue(int index, float value) {
      values[index] = value;
    }
    
    /**
     * Whole numbers print without a fraction: 50.0 prints as 50 and 2.5 as 2.5.
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(command);
      if (null != values) {
        for (float value : values) {
          sb.append(' ');
          int intValue = (int) value;
          if (value == intValue) {
            sb.append(intValue);
          } else {
            sb.append(value);
          }
        }
      }
      return sb.toString();
    }
    
    /**
     * Scales in place. For O the centre scales like a point and the radius by scaleX.
     */
    void scale(float scaleX, float scaleY) {
      switch (command) {
      case 'M':
      case 'L':
        values[0] = values[0] * scaleX;
        values[1] = values[1] * scaleY;
        break;
      case 'C':
        values[0] = values[0] * scaleX;
        values[1] = values[1] * scaleY;
        values[2] = values[2] * scaleX;
        values[3] = values[3] * scaleY;
        values[4] = values[4] * scaleX;
        values[5] = values[5] * scaleY;
        break;
      case 'Q':
        values[0] = values[0] * scaleX;
        values[1] = values[1] * scaleY;
        values[2] = values[2] * scaleX;
        values[3] = values[3] * scaleY;
        break;
      case 'O':
        values[0] = values[0] * scaleX;
        values[1] = values[1] * scaleY;
        values[2] = values[2] * scaleX;
        break;
      }          
    }

    /**
     * Letters with no case here, lowercase relative commands included, add nothing to the path.
     */
    void appendTo(Path path) {
      switch (command) {
      case 'M':
        path.moveTo(values[0], values[1]);
        break;
      case 'L':
        path.lineTo(values[0], values[1]);
        break;
      case 'C':
        path.cubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
        break;
      case 'Q':
        path.quadTo(values[0], values[1], values[2], values[3]);
        break;
      case 'O':
        path.addCircle(values[0], values[1], values[2], Path.Direction.CW);
        break;
      case 'Z':
        path.close();
        break;
      }
    }
  };

  private List<PathCommand> segments = new ArrayList<SvgPath.PathCommand>();
  private RectF bounds = null;

  /**
   * @param path A string in the format of the "d" attribute of SVG path element. Ex: M 0 0 L 50 50 Z
   */
  public static SvgPath parse(String path) {
    SvgPath result = new SvgPath();
    
    int nextValueStartIndex = -1;
    PathCommand currentCommand = null;
    int valueIndex = 0;
    for (int i = 0; i < path.length(); i++) {
      char ch = path.charAt(i);
      if (Character.isLetter(ch)) {
        // Saves a number that runs straight into a letter, as in "L50 50Z", before the new command
        // starts.
        if (nextValueStartIndex >= 0) {
          currentCommand.setValue(valueIndex++, parseValue(path, nextValueStartIndex, i));
        }
        currentCommand = new PathCommand(ch);
        result.segments.add(currentCommand);
        valueIndex = 0;
        nextValueStartIndex = -1;
        continue;
      }
      if ("-.0123456789".indexOf(ch) >= 0) {
        if (nextValueStartIndex < 0) {
          nextValueStartIndex = i;
        }
        continue;
      }
      if (nextValueStartIndex >= 0) {
        currentCommand.setValue(valueIndex++, parseValue(path, nextValueStartIndex, i));
        nextValueStartIndex = -1;
      }
    }
    
    // Saves a number that ends the string, as in "M 0 0 L 5 5".
    if (nextValueStartIndex >= 0) {
      currentCommand.setValue(valueIndex++, parseValue(path, nextValueStartIndex, path.length()));
    }
    
    return result;
  }
  
  private static float parseValue(String s, int startIndex, int endIndex) {
    String value = s.substring(startIndex, endIndex);
    try {
      return Float.parseFloat(value);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid value [" + value + "]");
    }
  }

  public SvgPath scale(float factor) {
    return scale(factor, factor);
  }

  /**
   * Values change in place, so calls compound: scale(2) and then scale(3) gives 6 times, and L 10
   * 20 under scale(2, 3) becomes L 20 60.
   */
  public SvgPath scale(float scaleX, float scaleY) {
    for (PathCommand segment : segments) {
      segment.scale(scaleX, scaleY);
    }
    bounds = null;
    return this;
  }
  
  public Path toPath() {
    Path result = new Path();
    for (PathCommand segment : segments) {
      segment.appendTo(result);
    }
    return result;
  }
}
