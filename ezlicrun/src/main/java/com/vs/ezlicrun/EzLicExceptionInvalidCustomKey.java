/*
 * An EzLicExceptionBase subclass whose only constructor is protected, so callers outside this
 * package cannot create it.
 */
package com.vs.ezlicrun;

public class EzLicExceptionInvalidCustomKey extends EzLicExceptionBase {
	protected EzLicExceptionInvalidCustomKey(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
