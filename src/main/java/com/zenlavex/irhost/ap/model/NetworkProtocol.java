package com.zenlavex.irhost.ap.model;

/**
* 模块的网络协议设置（退出命令模式时回调）
*/
public class NetworkProtocol {
}
