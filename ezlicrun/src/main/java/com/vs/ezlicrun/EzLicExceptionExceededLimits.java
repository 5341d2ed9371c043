/*
 * Because its only constructor is protected, only code in this package or a subclass can create
 * and throw it.
 */
package com.vs.ezlicrun;

public class EzLicExceptionExceededLimits extends EzLicExceptionBase {
	protected EzLicExceptionExceededLimits(){ }
	protected void finalize() throws Throwable { super.finalize(); }
	
}
