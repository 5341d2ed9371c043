/*
 * Only this package or a subclass can create it, because its no-argument constructor is protected.
 */
package com.vs.ezlicrun;

public class EzLicExceptionMalformedKey extends EzLicExceptionBase {
	protected EzLicExceptionMalformedKey(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
