/*
 * Single-method interface; TransferBase in this package implements it abstractly.
 */
package com.quarinor.phicloud.observer;

public interface Executable {
	public void execute();

}
