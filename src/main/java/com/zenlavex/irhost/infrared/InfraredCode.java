/*
 * Turns a command into code bytes: CommandUtil gives its device type, then type 20 goes to
 * MiRemoteCode and 21 to AppleTvCode. Any other type, a null command or a caught exception gives
 * null.
 */
package com.zenlavex.irhost.infrared;

import com.zenlavex.irhost.util.CommandUtil;

/**
 * apple和小米的调用的类
 */
public class InfraredCode {
    public static byte[] getCode(String command){
        byte[] b = null;
        try {
            if(command!=null){
                 int type = CommandUtil.getDeviceTypeByCommand(command);
                 if (type==20) {
                     b = MiRemoteCode.getCode(command);
                 }else if(type==21){
                     b = AppleTvCode.getCode(command);
                 }
                 return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
      return b;
  }
}
