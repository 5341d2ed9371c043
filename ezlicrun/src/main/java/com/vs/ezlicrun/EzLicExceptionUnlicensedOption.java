/*
 * Keeps no data of its own, so a handler can learn the failure only from the exception type.
 */
package com.vs.ezlicrun;

public class EzLicExceptionUnlicensedOption extends EzLicExceptionBase {
	protected EzLicExceptionUnlicensedOption(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
