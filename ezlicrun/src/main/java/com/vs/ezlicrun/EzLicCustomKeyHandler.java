package com.vs.ezlicrun;

import java.util.HashMap;

/**
 * Stock custom key handler: keeps the name=value pairs of the last custom key
 * checked, for any instance to read back.
 */
public class EzLicCustomKeyHandler implements EzLicCustomLicenseInterface {
  private static HashMap values = new HashMap();

  public EzLicCustomKeyHandler() { }

  public int checkCustomKeyCode (String keyCode, Object cfgFile) throws EzLicExceptionBase {
    HashMap h = EzLicenseCustomUtil.parseString(keyCode);
    synchronized(EzLicCustomKeyHandler.class) {
      values = h;
    }
    return 0;
  }

  public String getCustomKeyValue (String name) {
    synchronized(EzLicCustomKeyHandler.class) {
      return (String)values.get(name);
    }
  }
}
