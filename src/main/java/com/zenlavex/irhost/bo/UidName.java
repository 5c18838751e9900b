/*
 * Write-only holder of a gateway's uid, name, rfid and model; this class has no getters.
 */
package com.zenlavex.irhost.bo;

/**
 * 网关的uid、名字、rfid和型号
 */
public class UidName {

	private String uid;
	private String name;
	private int rfid;
	private String model;

	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}
	public void setModel(String model) {
		this.model = model;
	}
}
