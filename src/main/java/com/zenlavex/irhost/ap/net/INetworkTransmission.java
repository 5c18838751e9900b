package com.zenlavex.irhost.ap.net;

/**
 * Contract for a UDP transport: open, set target, send, close; received data arrives through
 * onReceive.
 */
public interface INetworkTransmission {

    /**
     * 打开UDP发送用socket
     * @return true ,成功，false,失败
     */
    boolean open();

    /**
     * 设置参数
     * @param ip
     * @param port
     */
    void setParameters(String ip, int port);

    boolean send(String text);

    /**
     * 接收到数据时回调
     * @param data
     * @param len
     */
    void onReceive(byte[] data, int len);

    /**
     * 关闭socket
     */
    void close();
}
