/*
 * Abstract Executable base that adds a public long offset field for subclasses.
 */
package com.quarinor.phicloud.observer;

public abstract class TransferBase implements Executable{
	
	public long offset;
	
}
