/*
 * One timer as TableManager writes it into table 3. Every type carries number, name, date, time
 * and week. taskType picks the other fields: below 0 uses value, 0 uses deviceIndex, activeFlag,
 * cmd, data and rfid, and above 0 uses deviceIndex, activeFlag, command and ir.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

/**
 * 定时对象
 */
public class Timing implements Serializable {

	private static final long serialVersionUID = -5361186612744937162L;
	/**定时编号*/
	private int timingNo;
	/**定时名字*/
	private String name;
	/**网关UID*/
	private String uid;
	/**执行的命令*/
	private String command;
	/**插座开关值*/
	private int value;
	/**
	 * Year is written as 16 bits; month through second are each cast to a single byte in the
	 * record.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	/**重复的星期，0为不重复*/
	private int week;
	/**设备索引*/
	private int deviceIndex;
	/**激活标识*/
	private int activeFlag;
	/**任务类型：-1插座，0 RF，1红外*/
	private int taskType;
	/**RF命令*/
	private int cmd;
	/**RF数据(设备的rfKey)*/
	private int data;
	/**对应的RFIR索引*/
	private int rfid;
	/**红外编码*/
	private byte[] ir;
	/**红外编码长度*/
	private int irLen;

	public int getTimingNo() {
		return timingNo;
	}
	public void setTimingNo(int timingNo) {
		this.timingNo = timingNo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public int getWeek() {
		return week;
	}
	/**
	 * Bit d marks repeat day d, with 0 for Sunday, so 0x41 repeats on Sunday and Saturday.
	 */
	public void setWeek(int week) {
		this.week = week;
	}
	public int getDeviceIndex() {
		return deviceIndex;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
	public int getActiveFlag() {
		return activeFlag;
	}
	public void setActiveFlag(int activeFlag) {
		this.activeFlag = activeFlag;
	}
	public int getTaskType() {
		return taskType;
	}
	/**
	 * Sets the record size: below 0 gives 30 bytes, 0 gives 40, and above 0 gives 44 plus the IR
	 * bytes, so 100 IR bytes make 144.
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public int getCmd() {
		return cmd;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	public int getRfid() {
		return rfid;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}
	public byte[] getIr() {
		return ir;
	}
	/**
	 * Keeps the caller's array. TableManager takes the code length it writes from this array, not
	 * from irLen, and writes a null array as zero bytes.
	 */
	public void setIr(byte[] ir) {
		this.ir = ir;
	}
	public int getIrLen() {
		return irLen;
	}
	public void setIrLen(int irLen) {
		this.irLen = irLen;
	}
}
