/*
 * Builds random strings by drawing each character uniformly and independently from an alphabet,
 * using one shared SecureRandom.
 */
package com.ixneren.common;

import java.security.SecureRandom;

public class RandomStrings {
  private static final SecureRandom random = new SecureRandom();

  public enum Alphabet {
    ALPHANUMERIC("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

    private final String characters;

    Alphabet(String characters) {
      this.characters = characters;
    }
  }

  /** length characters drawn at random from the alphabet. */
  public static String randomString(Alphabet alphabet, int length) {
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // nextInt(62) for ALPHANUMERIC gives an index from 0 to 61, each equally likely.
      sb.append(alphabet.characters.charAt(random.nextInt(alphabet.characters.length())));
    }
    return sb.toString();
  }
}
