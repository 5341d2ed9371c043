/*
 * Carries no state of its own, and its finalize just hands off to EzLicExceptionBase's finalize.
 */
package com.vs.ezlicrun;

public class EzLicExceptionExpired extends EzLicExceptionBase {
	protected EzLicExceptionExpired(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
