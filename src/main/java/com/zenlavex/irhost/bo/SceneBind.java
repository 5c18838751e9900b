/*
 * Serializable data holder tying one device, by index and name, to one scene, along with a delay,
 * an rfid value, a command string and a uid. It has no logic beyond getters, setters and a
 * toString that prints every field.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class SceneBind implements Serializable {

    /**
     * Fixed so that serialized instances keep matching this class when it is recompiled; changing
     * it makes earlier serialized objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8557456052249156923L;
    /**
     * Unset int fields default to 0 and String fields to null, and toString prints those as "0"
     * and "null" rather than failing.
     */
    private int scenebindIndex;
    private int sceneIndex;
    private int deviceIndex;
    private String deviceName;
    private int delay;
    private int rfid;
    private String command;
    private String uid;

    public int getScenebindIndex() {
        return scenebindIndex;
    }

    public void setScenebindIndex(int scenebindIndex) {
        this.scenebindIndex = scenebindIndex;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getRfid() {
        return rfid;
    }

    public void setRfid(int rfid) {
        this.rfid = rfid;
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

    @Override
    public String toString() {
        return "SceneBind [scenebindIndex=" + scenebindIndex + ", sceneIndex=" + sceneIndex
                + ", deviceIndex=" + deviceIndex + ", deviceName=" + deviceName + ", delay="
                + delay + ", rfid=" + rfid + ", command=" + command + ", uid=" + uid + "]";
    }
}
