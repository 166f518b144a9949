/*
 * Holds one system message about a session relationship and can be serialized. It records the
 * message type, the session, a read flag kept as text, and the request time.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 会话关系系统消息 好友添加会话关系
 *
 */
public class IMSysMsgItem implements Serializable {

	/**
	 * A fixed version ID keeps serialized instances readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private String msgType = "";
	private String msgSession = "";
	/**
	 * The read flag is a string, not a boolean, and starts at "0". The constructor and the setter
	 * accept any string.
	 */
	private String isRead = "0";
	private long requestTime = 0;// 请求时间

	public IMSysMsgItem() {
	}

	/**
	 * Stores the arguments as given; the request time is passed on through setRequestTime, which
	 * only assigns it.
	 */
	public IMSysMsgItem(String msgType, String msgSession, String isRead,
			long requestTime) {
		this.msgType = msgType;
		this.msgSession = msgSession;
		this.isRead = isRead;
		this.setRequestTime(requestTime);
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgSession() {
		return msgSession;
	}

	public void setMsgSession(String msgSession) {
		this.msgSession = msgSession;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	@Override
	public String toString() {
		return "IMSysMsgItem [msgType=" + msgType + ", msgSession="
				+ msgSession + ", isRead=" + isRead + ", requestTime="
				+ requestTime + "]";
	}

}
