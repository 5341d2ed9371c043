/*
 * Shares EzLicExceptionBase as its parent, so a single catch of that base type also catches this
 * one.
 */
package com.vs.ezlicrun;

public class EzLicExceptionUnimplemented extends EzLicExceptionBase {
	protected EzLicExceptionUnimplemented(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
