/*
 * Callbacks for pass-through data received and the result of opening.
 */
package com.zenlavex.irhost.ap.model;

/**
* 数据透传监听
*/
public interface TransparentTransmissionListener {

	void onReceive(byte[] data, int length);

	void onOpen(boolean success);
	
}
