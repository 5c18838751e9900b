/*
 * Holds the header fields of a request and packs them into a fixed 22-byte command with getReq.
 * head defaults to "hd". cmd and uid must be set before getReq, because both are dereferenced
 * there.
 */
package com.zenlavex.irhost.core;

import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.Tools;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 标准通信请求对象
 *
 */
public class BaseReq implements Serializable {
	private static final long serialVersionUID = 226954316084507004L;
	
	private String head = "hd";
	private int len;
	private String cmd;
	private String uid;
	private int sessionId;
	private final int defaultLen = 22;
	
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getSessionId() {
		return sessionId;
	}
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	public int getDefaultLen() {
		return defaultLen;
	}
	
	/**
	 * 返回请求指令
	 */
	public byte[] getReq() {
		// A 2-byte head, a 2-byte len, a 2-byte cmd and 4 zero bytes leave 12 bytes, so uid must
		// decode from 24 hex digits to fill exactly 22. More bytes overflow the buffer, and fewer
		// make the final get underflow.
		ByteBuffer body = ByteBuffer.allocate(defaultLen);// 指令的长度
		body.put(head.getBytes());
		body.put(Tools.itob(len, 2));
		body.put(cmd.getBytes());
		body.put(StringUtil.hexStringToBytes(uid));
		body.put(new byte[4]);
		((Buffer) body).flip();
		byte[] data = new byte[defaultLen];
		body.get(data);
		return data;
	}
	@Override
	public String toString() {
		return "BaseReq [head=" + head + ", len=" + len + ", cmd=" + cmd
				+ ", uid=" + uid + ", sessionId=" + sessionId
				+ ", defaultLen=" + defaultLen + "]";
	}
	
}
