/*
 * Handlers can catch this one type, or catch EzLicExceptionBase to handle it together with its
 * sibling types.
 */
package com.vs.ezlicrun;

public class EzLicExceptionInternal extends EzLicExceptionBase {
	protected EzLicExceptionInternal(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
