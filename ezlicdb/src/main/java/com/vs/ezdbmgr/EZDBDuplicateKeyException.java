package com.vs.ezdbmgr;

/**
 * Thrown when a record is added under a key that the table already holds.
 */
public class EZDBDuplicateKeyException extends Exception
{
	public EZDBDuplicateKeyException(String msg)
	{
		super(msg);
	}
}
