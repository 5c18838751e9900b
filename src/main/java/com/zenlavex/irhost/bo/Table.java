/*
 * Serializable record of a uid plus four ints naming a table, a packet, an operation type and a
 * table version. It shares its simple name with the constants Table class, so code using both must
 * qualify one of them.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class Table implements Serializable {

	/**
	 * Fixed so serialized instances still load after the class is recompiled.
	 */
	private static final long serialVersionUID = -440700252137371691L;
	private String uid;
	private int tableNo;
	private int packetNo;
	private int operateType;
	private int tableVersion;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getTableNo() {
		return tableNo;
	}

	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}

	public int getPacketNo() {
		return packetNo;
	}

	public void setPacketNo(int packetNo) {
		this.packetNo = packetNo;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public int getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}

	@Override
	public String toString() {
		return "Table [uid=" + uid + ", tableNo=" + tableNo + ", packetNo="
				+ packetNo + ", operateType=" + operateType + ", tableVersion="
				+ tableVersion + "]";
	}

}
