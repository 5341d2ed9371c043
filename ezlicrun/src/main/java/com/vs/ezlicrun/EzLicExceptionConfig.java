/*
 * Adds no fields to EzLicExceptionBase, so a catch block can still tell this failure apart by its
 * type.
 */
package com.vs.ezlicrun;

public class EzLicExceptionConfig extends EzLicExceptionBase {
	protected EzLicExceptionConfig(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
