/*
 * Adds no fields or behaviour, and its finalize override simply calls the inherited finalize.
 */
package com.vs.ezlicrun;

public class EzLicExceptionOS extends EzLicExceptionBase {
	protected EzLicExceptionOS(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
