/*
 * Adds only a distinct type to EzLicExceptionBase, so handlers can select it with a catch clause.
 */
package com.vs.ezlicrun;

public class EzLicExceptionInvalidHostUserNet extends EzLicExceptionBase {
	protected EzLicExceptionInvalidHostUserNet(){ }
	protected void finalize() throws Throwable { super.finalize(); }
}
