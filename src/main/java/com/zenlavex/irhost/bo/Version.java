/*
 * Serializable record pairing a table number and table version with a uid and an rfid value; its
 * first three fields match fields of the bo Table class.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class Version implements Serializable{

	/**
	 * Fixed so serialized instances still load after recompilation.
	 */
	private static final long serialVersionUID = 4886553408433027210L;
	private int tableNo;
	private int tableVersion;
	private String uid;
	private int rfid;
	public int getTableNo() {
		return tableNo;
	}
	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}
	public int getTableVersion() {
		return tableVersion;
	}
	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getRfid() {
		return rfid;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}
	@Override
	public String toString() {
		return "Version [tableNo=" + tableNo + ", tableVersion="
				+ tableVersion + ", uid=" + uid + ", rfid=" + rfid + "]";
	}
}
