package com.vs.ezlicrun;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible text codec for license keys, vendor cookies and other encoded data.
 * The text is taken as UTF-8, mixed with a stream derived from the cipher id and key,
 * and written as one line of base64.  Never throws and never returns null.
 */
public class Crypt {
  private Crypt() { }

  public static String encode (String cipherId, String text, String key) {
    if(text == null)
      return "";
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    mix(data, cipherId, key);
    return Base64.getEncoder().encodeToString(data);
  }

  public static String decode (String cipherId, String text, String key) {
    if(text == null)
      return "";
    try {
      byte[] data = Base64.getDecoder().decode(text);
      mix(data, cipherId, key);
      return new String(data, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  /**
   * XORs the data with a stream seeded from the cipher id and the key;
   * applying it twice gives the data back.
   */
  private static void mix (byte[] data, String cipherId, String key) {
    long seed = 1125899906842597L;
    String s = String.valueOf(cipherId) + "\u0000" + String.valueOf(key);
    for(int i = 0; i < s.length(); i++)
      seed = 31 * seed + s.charAt(i);
    for(int i = 0; i < data.length; i++) {
      seed = seed * 6364136223846793005L + 1442695040888963407L;
      data[i] ^= (byte)(seed >>> 56);
    }
  }
}
