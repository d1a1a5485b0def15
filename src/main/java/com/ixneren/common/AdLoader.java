package com.ixneren.common;

public class AdLoader {

  /**
   * Receives the result of a background load, on the thread that did the loading.
   */
  public interface LoadCallback<T> {
    void onResult(T result);
  }
}
