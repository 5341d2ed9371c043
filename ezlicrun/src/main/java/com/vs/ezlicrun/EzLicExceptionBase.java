/*
 * Maps numeric license error codes to exception subclasses and messages. throwLicenseException
 * creates the subclass for a code, stores the code and the optional detail on that instance, and
 * throws it. getMessage later prefers the stored detail and otherwise builds a text from the
 * stored code. Codes 1 and 7 share one subclass, and any unlisted code, 0 included, falls to the
 * internal one.
 */
package com.vs.ezlicrun;

/**
 * Base of all license exceptions.  Instances are made and thrown by
 * throwLicenseException, which picks the subclass from the error code.
 */
public class EzLicExceptionBase extends Exception {
  /**
   * Stays 0 for instances not made by throwLicenseException; getMessage then names the class, just
   * as it does for an explicit code 0.
   */
  private int errorCode = 0;
  private String detail = null;

  protected EzLicExceptionBase() { }

  /**
   * The same as the (code, msg) form with the arguments swapped; both forms end by throwing.
   */
  public static void throwLicenseException (String msg, int code) throws EzLicExceptionBase {
    throwLicenseException(code, msg);
  }

  public static void throwLicenseException (int code, String msg) throws EzLicExceptionBase {
    EzLicExceptionBase e;
    switch(code) {
    case 1:
    case 7:
      e = new EzLicExceptionMalformedKey();
      break;
    case 2:
      e = new EzLicExceptionExpired();
      break;
    case 3:
      e = new EzLicExceptionExceededLimits();
      break;
    case 4:
      e = new EzLicExceptionInvalidHostUserNet();
      break;
    case 5:
      e = new EzLicExceptionInvalidCustomKey();
      break;
    case 6:
      e = new EzLicExceptionUnimplemented();
      break;
    case 10:
      e = new EzLicExceptionOS();
      break;
    case 11:
      e = new EzLicExceptionConfig();
      break;
    case 12:
      e = new EzLicExceptionUnlicensedOption();
      break;
    default:
      e = new EzLicExceptionInternal();
      break;
    }
    // Set after construction because the constructors take no arguments; for example, code 11 with
    // "bad file" gives a config exception whose message is "bad file".
    e.errorCode = code;
    e.detail = msg;
    throw e;
  }

  /**
   * The detail text when there is one, else a text for the code; never null.
   */
  public String getMessage () {
    if(detail != null)
      return detail;
    switch(errorCode) {
    case 1:
    case 7:
      return "Malformed or invalid license key";
    case 2:
      return "License key has expired";
    case 3:
      return "License key usage limits exceeded";
    case 4:
      return "License key is not valid for this user, host or network";
    case 5:
      return "Invalid custom key";
    case 6:
      return "Unimplemented license feature";
    case 10:
      return "Operating system error";
    case 11:
      return "License configuration error";
    case 12:
      return "Unlicensed option";
    case 0:
      return "License check failed: " + getClass().getName();
    default:
      return "Internal license error (code " + errorCode + ")";
    }
  }
}
