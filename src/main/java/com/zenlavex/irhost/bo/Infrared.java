/*
 * A serializable holder for one infrared code: its index, device index, command string, uid,
 * length, raw bytes, linked RFID, and three status ints for relay switching. The accessors store
 * and return values as given. In particular, length is kept separately and never recomputed from
 * the byte array.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 红外对象
 */
public class Infrared implements Serializable {

    /**
     * A fixed id keeps serialized infrared records loadable after compatible changes.
     */
    private static final long serialVersionUID = 6019555858022326469L;
    /**红外索引*/
    private int irIndex;
    /**红外对应的设备索引*/
    private int deviceIndex;
    /**红外命令*/
    private String command;
    /**用户UID*/
    private String uid;
    /**红外编码长度*/
    private int length;
    /**红外命令表示*/
    private byte[] ir;
    /**对应的RFIR索引*/
    private int rfid;
    /**打开/关闭继电器*/
    private int turn;
    /**设备打开/关闭状态*/
    private int turnStatus;
    /**执行继电器前设备的状态*/
    private int previousStatus;

    public int getIrIndex() {
        return irIndex;
    }

    public void setIrIndex(int irIndex) {
        this.irIndex = irIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns the stored array itself, so writes into the result change this object's bytes.
     */
    public byte[] getIr() {
        return ir;
    }

    /**
     * Keeps the caller's array reference. Later changes the caller makes to that array show up
     * here.
     */
    public void setIr(byte[] ir) {
        this.ir = ir;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
    }

    /**
     * turn, turnStatus and previousStatus are independent ints. No accessor updates one when
     * another changes.
     */
    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public void setTurnStatus(int turnStatus) {
        this.turnStatus = turnStatus;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    /**
     * Formats ir with Arrays.toString, so the bytes print as signed decimals, for example [1, -2],
     * and a null array prints as null.
     */
    @Override
    public String toString() {
        return "Infrared [irIndex=" + irIndex + ", deviceIndex=" + deviceIndex + ", command=" + command + ", uid=" + uid
                + ", length=" + length + ", ir=" + Arrays.toString(ir) + ", rfid=" + rfid + ", turn=" + turn
                + ", turnStatus=" + turnStatus + ", previousStatus=" + previousStatus + "]";
    }

}
