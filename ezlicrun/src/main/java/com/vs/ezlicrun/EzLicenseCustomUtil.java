/*
 * Splits semicolon-separated name=value text into an insertion-ordered map and joins such a map
 * back into text. Parsing splits each pair at its first '=' only, so a value may keep further '='
 * signs; StringTokenizer also drops empty pieces between adjacent semicolons.
 */
package com.vs.ezlicrun;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Converts between "name=value;name=value" strings and maps, keeping the order.
 */
public class EzLicenseCustomUtil {
  private EzLicenseCustomUtil() { }

  public static HashMap parseString (String s) {
    HashMap h = new LinkedHashMap();
    if(s == null)
      return h;
    StringTokenizer st = new StringTokenizer(s, ";");
    while(st.hasMoreTokens()) {
      String pair = st.nextToken();
      int eq = pair.indexOf('=');
      // A piece with no '=' becomes a name with an empty value, so "flag" comes back from
      // makeString as "flag=".
      if(eq < 0)
        h.put(pair, "");
      else
        h.put(pair.substring(0, eq), pair.substring(eq + 1));
    }
    return h;
  }

  public static String makeString (Map h) {
    StringBuffer sb = new StringBuffer();
    Iterator it = h.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry pair = (Map.Entry)it.next();
      if(sb.length() > 0)
        sb.append(';');
      sb.append(pair.getKey()).append('=').append(pair.getValue());
    }
    return sb.toString();
  }
}
