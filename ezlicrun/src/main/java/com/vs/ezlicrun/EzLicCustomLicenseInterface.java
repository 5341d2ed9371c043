package com.vs.ezlicrun;

/**
 * cfgFile is typed Object, so implementations must check and cast it themselves.
 */
public interface EzLicCustomLicenseInterface {
    // Checks a custom key code against the given configuration object;
    // problems are reported by throwing an EzLicExceptionBase subclass.
    public int checkCustomKeyCode(String keyCode, Object cfgFile) throws EzLicExceptionBase;
}
