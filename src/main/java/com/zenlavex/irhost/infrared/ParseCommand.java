/*
 * Parses infrared code files made of records placed back to back, each holding its own length in a
 * two-byte field four bytes after its start. Each parser walks the buffer the same way: read the
 * length, stop if it is zero, negative or runs past the buffer, read a few fields at fixed
 * offsets, copy the whole record, then jump to the record's end. Air records (type 5) become
 * command strings built from five state bytes. TV records (type 6) get a command from their key
 * index through CommandUtil. Results go into Infrared objects tagged with the device's uid, rfid
 * and index, or into a caller's map keyed by command.
 */
package com.zenlavex.irhost.infrared;

import android.content.Context;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析指令公用类
 */
public class ParseCommand {
    private static final String TAG = "ParseCommand";

    /**
     * 解析空调红外编码
     * @param context
     * @param buffer
     * @return
     * @throws Exception
     */
    private static List<Infrared> parseAirInfrareds(Context context, byte[] buffer, Device device) throws Exception {
        List<Infrared> infrareds = null;
        if (device == null || buffer == null || buffer.length <= 0) {
            return infrareds;
        }
        int allLenght = buffer.length;//buffer含dataLenght字节
        int irIndex = Tools.getIndex();
        int deviceIndex = device.getDeviceIndex();
        String uid = device.getUid();
        int rfid = device.getRfid();
        int position = 0;//byteArr的当前位置
        int dataLenght = 0;//指令长度
        int startPos = 0;//每条指令开始位置
        byte[] ir = null;//红外编码
        int no = 0;
        infrareds = new ArrayList<Infrared>();
        String command;
        StringBuffer commandBuffer = new StringBuffer(); //空调指令格式为2+POWER+MODE+WIND+FANWIND+TEMP    如：24150
        while (position < allLenght) {
            startPos = position;//每条指令开始位置
            position += 4;//传送指令从04 00开始
            dataLenght = StringUtil.byte2Int2(buffer, position);
            // The length counts from startPos, so a record must fit in the bytes left from its
            // start. A bad length ends the walk and keeps the records already collected.
            if (dataLenght <= 0 || dataLenght > allLenght - startPos) {
                break;
            }
            // The header skips add up to 14 bytes after the length field, so POWER sits at
            // startPos+18 and MODE, TEMP, WIND and FANWIND at +19 to +22. These are the same
            // offsets that InfraredHelper.getAirCommandByInfrared reads from a single record.
            position += 2;//6 00
            position += 4;//8 00 0600 2200
            position += 2;//10 00
            position += 2;
            position += 2;//0900 RESERVED0
            position += 2;//1100 byteLenght
            byte[] rfidByte = new byte[dataLenght];
            int POWER = buffer[position++] & 0xFF;
            int MODE = buffer[position++] & 0xFF;
            int TEMP = buffer[position++] & 0xFF;
            int WIND = buffer[position++] & 0xFF;

            int FANWIND = buffer[position++] & 0xFF;
            position += 2;//0E00:2024 RESERVED1
            //---------指令--------------------------------------------------------------------------
            commandBuffer.setLength(0);
            commandBuffer.append("2");
            commandBuffer.append(POWER);
            commandBuffer.append(MODE);
            commandBuffer.append(WIND);
            commandBuffer.append(FANWIND);
            commandBuffer.append(TEMP);
            command = commandBuffer.toString();
            // The stored code is the whole record, header included, taken from startPos for
            // dataLenght bytes.
            ir = Arrays.copyOfRange(buffer, startPos, startPos + dataLenght);
            Infrared infrared = new Infrared();
            infrared.setCommand(command);
            infrared.setDeviceIndex(deviceIndex);
            infrared.setIr(ir);
            infrared.setLength(ir == null ? 0 : ir.length);
            infrared.setIrIndex(irIndex + no);
            infrared.setRfid(rfid);
            infrared.setUid(uid);
            infrareds.add(infrared);
            no++;
            // Jumping to the record's end, rather than relying on the field skips, keeps the walk
            // aligned whatever size each record has.
            position = startPos + dataLenght;

        }
        return infrareds;
    }

    /**
     * 解析电视红外编码
     * 96 00
     * ---字节 Reserved(0000220000000000)
     * ---字节 Reserved(0000220000000000)
     * ---字节 channel
     * ---字节 Reserved【0000220000000000】
     * Ir
     * ---字节 end【5501】
     *
     * @param context
     * @param buffer
     * @return
     * @throws Exception
     */
    private static List<Infrared> parseTvInfrareds(Context context, byte[] buffer, Device device) throws Exception {
        int allLenght = buffer.length;//buffer含dataLenght字节
        int deviceIndex = device.getDeviceIndex();
        String uid = device.getUid();
        int rfId = device.getRfid();
        int TV_INDEX = 0;
        int ITEM_INDEX = 0;
        int RESERVED0 = 0;//非常态为0,常态为1
        int dataLenght = 0;//指令长度
        int position = 0;//byteArr的当前位置
        int startPos = 0;//每条指令开始位置
        byte[] ir = null;//红外编码
        int no = 0;
        List<Infrared> infrareds = new ArrayList<Infrared>();
        Infrared infrared;
        String command = null;
        int turn = 0;
        int irIndex = Tools.getIndex();
        while (position < allLenght) {
            startPos = position;//每条指令开始位置
            position += 4;//96 00
            dataLenght = StringUtil.byte2Int2(buffer, position);
            if (dataLenght <= 0 || dataLenght > allLenght - startPos) {
                break;
            }
            position += 2;//10 00
            position += 4;//0D00
            position += 2;//0F00--TV_INDEX(长度为2)
            TV_INDEX = StringUtil.byte2Int2(buffer, position);
            position += 2;//0F00--ITEM_INDEX(长度为2)
            ITEM_INDEX = StringUtil.byte2Int2(buffer, position);
            position += 2;//1100--RESERVED0
            position += 2;//1200--byteLength
            RESERVED0 = buffer[position++];//1300
            position += 1;//14
            position += 2;//1500--Ir长度
            //指令红外编码长于数据把下一条指令也包括进来
            position = startPos + dataLenght;
            startPos = position;
            // This counts before the command check, so the first index is irIndex + 1, and records
            // without a command still use up an index.
            no++;
            //---------指令--------------------------------------------------------------------------
            command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
            LogUtil.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX + ",ITEM_INDEX=" + ITEM_INDEX
                    + ",command=" + command + ",position=" + position + ",startPos=" + startPos);

            // A key index that CommandUtil cannot map is logged, and the record is dropped.
            if (command != null) {
                ir = Arrays.copyOfRange(buffer, startPos - dataLenght, startPos);
                infrared = new Infrared();
                infrared.setCommand(command);
                infrared.setDeviceIndex(deviceIndex);
                infrared.setIr(ir);
                infrared.setLength(ir == null ? 0 : ir.length);
                infrared.setIrIndex(irIndex + no);
                infrared.setRfid(rfId);
                infrared.setUid(uid);
                infrared.setTurn(turn);
                infrared.setPreviousStatus(0);
                // A nonzero RESERVED0 sets this record's turn status to 1. turn then becomes 1 for
                // the rest of the walk and never goes back to 0.
                infrared.setTurnStatus(RESERVED0 == 0 ? 0 : 1);
                turn = RESERVED0 != 0 ? 1 : turn;
                infrareds.add(infrared);
                LogUtil.d(TAG, "saveTvinfraredsToMap()-command=" + command + ",ir=" + StringUtil.bytes2HexString(ir));
            } else {
                LogUtil.e(TAG, "saveTvinfraredsToMap()-command为空");
            }
        }
        // Each record got turn as it stood at that moment, so records before the first flagged one
        // hold 0. This pass gives every record the final value, so all records share turn 1 if any
        // record was flagged.
        if (turn != 0 && !infrareds.isEmpty()) {
            for (Infrared ir2 : infrareds) {
                ir2.setTurn(turn);
            }
        }
        return infrareds;
    }

    /**
     * 保存指令和红外编码
     * 96 00
     * ---字节 Reserved(0000220000000000)
     * ---字节 Reserved(0000220000000000)
     * ---字节 channel
     * ---字节 Reserved【0000220000000000】
     * Ir
     * ---字节 end【5501】
     *
     * @param deviceType
     * @return
     * @throws Exception
     */
    private static void saveInfraredsToMap(int deviceType, byte[] buffer, Map<String, byte[]> irMaps) throws Exception {
        // Clears the caller's map before filling it, so device types other than 5 and 6 leave it
        // empty. A null buffer or map leaves it untouched.
        if (buffer != null && irMaps != null) {
            if (irMaps.size() > 0) {
                irMaps.clear();
            }
            switch (deviceType) {
                case 5:
                    saveAirInfraredsToMap(buffer, irMaps);
                    break;
                case 6:
                    saveTvinfraredsToMap(buffer, irMaps);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 保存空调指令和红外编码
     *
     * @param buffer
     * @param irMaps
     * @throws Exception
     */
    private static void saveAirInfraredsToMap(byte[] buffer, Map<String, byte[]> irMaps) throws Exception {
        int allLenght = buffer.length;//buffer含dataLenght字节
        int position = 0;//byteArr的当前位置
        int dataLenght = 0;//指令长度
        int startPos = 0;//每条指令开始位置
        byte[] ir = null;//红外编码
        StringBuffer commandBuffer = new StringBuffer();
        while (position < allLenght) {
            startPos = position;//每条指令开始位置
            position += 4;//传送指令从04 00开始
            dataLenght = StringUtil.byte2Int2(buffer, position);
            if (dataLenght <= 0 || dataLenght > allLenght - startPos) {
                break;
            }
            position += 2;//6 00
            position += 4;//8 00 0600 2200
            position += 2;//10 00
            position += 2;
            position += 2;//0900 RESERVED0
            position += 2;//1100 byteLenght
            byte[] rfidByte = new byte[dataLenght];
            int POWER = buffer[position++] & 0xFF;
            int MODE = buffer[position++] & 0xFF;
            int TEMP = buffer[position++] & 0xFF;
            int WIND = buffer[position++] & 0xFF;

            int FANWIND = buffer[position++] & 0xFF;
            position += 2;//0E00:2024 RESERVED1
            //---------指令--------------------------------------------------------------------------
            String command = null;
            commandBuffer.setLength(0);
            commandBuffer.append("2");
            commandBuffer.append(POWER);
            commandBuffer.append(MODE);
            commandBuffer.append(WIND);
            commandBuffer.append(FANWIND);
            commandBuffer.append(TEMP);
            command = commandBuffer.toString();
            ir = Arrays.copyOfRange(buffer, startPos, startPos + dataLenght);
            // Map.put replaces an earlier entry, so when two records give the same command string,
            // the later record wins.
            irMaps.put(command, ir);
            position = startPos + dataLenght;

        }
    }

    /**
     * 保存电视指令和红外编码
     * 96 00
     * ---字节 Reserved(0000220000000000)
     * ---字节 Reserved(0000220000000000)
     * ---字节 channel
     * ---字节 Reserved【0000220000000000】
     * Ir
     * ---字节 end【5501】
     *
     * @param buffer
     * @param irMaps
     * @throws Exception
     */
    private static void saveTvinfraredsToMap(byte[] buffer, Map<String, byte[]> irMaps) throws Exception {
        int allLenght = buffer.length;//buffer含dataLenght字节
        int ITEM_INDEX = 0;
        int RESERVED0 = 0;
        int position = 0;//byteArr的当前位置
        int startPos = 0;//每条指令开始位置
        //指令长度
        int dataLenght = 0;
        //非常态键值Map<指令值，红外编码>
        Map<String, byte[]> turnIrsMap = new HashMap<String, byte[]>();
        while (position < allLenght) {
            startPos = position;//每条指令开始位置
            position += 4;//96 00
            dataLenght = StringUtil.byte2Int2(buffer, position);
            if (dataLenght <= 0 || dataLenght > allLenght - startPos) {
                break;
            }
            position += 2;//10 00
            position += 4;//0D00
            position += 2;//0F00--TV_INDEX(长度为2)
            position += 2;//0F00--ITEM_INDEX(长度为2)
            ITEM_INDEX = StringUtil.byte2Int2(buffer, position);
            position += 2;//1100--RESERVED0
            position += 2;//1200--byteLenght
            RESERVED0 = buffer[position++];//1300
            position += 1;//14
            position += 2;//1500--Ir长度
            //指令红外编码长于数据把下一条指令也包括进来
            position = startPos + dataLenght;
            startPos = position;
            //---------指令--------------------------------------------------------------------------
            String command = null;
            command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
            if (command != null) {
                byte[] ir = Arrays.copyOfRange(buffer, startPos - dataLenght, startPos);
                // Only records whose RESERVED0 byte is zero reach irMaps; flagged records go to
                // the local turnIrsMap.
                if (RESERVED0 == 0) {
                    irMaps.put(command, ir);
                } else {
                    turnIrsMap.put(command, ir);
                }
            }
        }
    }

    /**
     * 从本地文件中获取所有编码指令和对应红外编码
     *
     * @param context
     * @return
     */
    public static void saveInfraredToMap(Context context, int deviceType, String filename, Map<String, byte[]> irMaps) {
        // Returns without touching irMaps when any argument is null. The device type is checked
        // later, in saveInfraredsToMap.
        if (context == null || filename == null || irMaps == null) {
            return;
        }
        InfraredHelper irHelper = new InfraredHelper();
        // 查看sd卡是否存在
        irHelper.initDir(context);
        String dir = irHelper.getDir(context);
        try {
            File file = new File(dir, filename);
            FileInputStream fis = new FileInputStream(file);
            // Reads the whole file at once into a buffer sized by available(). Read and parse
            // errors are printed and not rethrown.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            try {
                saveInfraredsToMap(deviceType, buffer, irMaps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从中Inforare文件中获取所有编码指令和对应红外编码
     *
     * @param context
     * @return
     */
    public static List<Infrared> parseInfraredsByFile(Context context, Device device) {
        InfraredHelper irHelper = new InfraredHelper();
        // 查看sd卡是否存在
        irHelper.initDir(context);
        String dir = irHelper.getDir(context);
        // device must be non-null, because its file name is read before the try. Null is returned
        // for types other than 5 and 6 and after any read or parse error.
        String filename = device.getFilename();
        try {
            File file = new File(dir, filename);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            try {
                int deviceType = device.getDeviceType();
                switch (deviceType) {
                    case 5:
                        return parseAirInfrareds(context, buffer, device);
                    case 6:
                        return parseTvInfrareds(context, buffer, device);
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析第一键值保存编码
     * <p/>
     * 04 00--End--55
     * 06 00--dateLenght
     * 09 00--RESERVED0
     * 10 00--byteLenght
     * 14 00--RFID
     * 16 00
     * 18 00
     * 20 00
     * 22 00
     * 24 00
     *
     * @param buffer
     * @return
     * @throws Exception
     */
    public static List<byte[]> obtainFileInfrareds(byte[] buffer) throws Exception {
        // Null or empty input gives an empty list, never null.
        List<byte[]> irs = new ArrayList<byte[]>();
        if (buffer == null || buffer.length <= 0) {
            return irs;
        }
        int allLenght = buffer.length;//buffer含dataLenght字节
        int position = 0;//byteArr的当前位置
        int dataLenght = 0;//指令长度
        int startPos = 0;//每条指令开始位置
        byte[] ir = null;//红外编码
        while (position < allLenght) {
            startPos = position;//每条指令开始位置
            position += 4;//传送指令从04 00开始
            dataLenght = StringUtil.byte2Int2(buffer, position);//从06 00到指令End
            if (dataLenght <= 0 || dataLenght > allLenght - startPos) {
                break;
            }
            // Each record is turned into uppercase hex, two digits per byte with a leading zero
            // for values below 16. StringUtil.hexStringToBytes then converts it back to give the
            // list entry.
            String inputByte = "";
            for (int i = 0; i < dataLenght; i++) {
                String str = Integer.toHexString((int) (buffer[startPos + i] & 0xFF)).toUpperCase();
                if (str.length() == 1) {
                    str = "0" + str;
                }
                inputByte += str;
            }
            ir = StringUtil.hexStringToBytes(inputByte);
            irs.add(ir);
            position = startPos + dataLenght;

        }
        return irs;
    }

}
