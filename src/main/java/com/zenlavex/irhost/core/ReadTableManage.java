/*
 * Handles a gateway's replies to table-read requests. It parses each binary reply, stores version,
 * timing and gateway records through the DAOs, and tracks which packets of each table have arrived
 * so that missing ones can be requested again. A map keyed by table number holds, for each table,
 * the remote version under key 0, each received packet number keyed by itself, and the last packet
 * number under key -1 once the final packet is seen. A version-table reply fills this map and
 * sends the first read for every outdated table and for the gateway table; later replies mark
 * packets as received, and once every table is complete the handler gets message 255. Delayed
 * handler messages 9 and 11 are scheduled around these reads, and checkLosePackets uses the same
 * map to request gaps again.
 */
package com.zenlavex.irhost.core;

import android.content.Context;
import android.os.Handler;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.bo.Version;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.dao.VersionDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.Msg;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; all state lives in the caller's tracking map and the handler's
 * message queue.
 */
public class ReadTableManage {
    private static final String TAG = "ReadTableManage";

    /**
     * Returns -2 after a version-table reply, 0 when every tracked table is complete, 255 when the
     * reply's table is not tracked or no map was given, and -1 otherwise, which includes a
     * non-zero result byte and a failed timing parse. Header fields sit at fixed offsets: the
     * total length, a 12-byte uid rendered as hex from offset 6, the result at 22, then the table
     * number, packet number and end flag at 23, 25 and 27.
     */
    public static int progressRTData(Context context, Handler handler, byte[] data, Map<Integer, HashMap<Integer, Integer>> lostTableMap) {
        int packetLen = StringUtil.byte2Int(data, 2);
        String uid = StringUtil.bytesToHexString(data, 6, 12).trim();
        int result = data[22] & 255;
        int errorCode = -1;
        if (result == 0) {
            int tableNo = StringUtil.byte2Int2(data, 23);
            int tableRecordNum = StringUtil.byte2Int2(data, 25);
            int tableEndFlag = data[27] & 255;
            switch (tableNo) {
                case 1:
                    // The tracking map is emptied before the version table refills it, so a new
                    // read cycle starts without packet numbers from an earlier one.
                    if (lostTableMap == null) {
                        lostTableMap = new HashMap<>();
                    } else {
                        lostTableMap.clear();
                    }
                    progressVersionTable(context, handler, data, uid, packetLen, lostTableMap);
                    // Table 1 is never added to the tracking map, so returning here skips the
                    // packet bookkeeping below.
                    return -2;
                case 3:
                    try {
                        progressTiming(context, data, uid, packetLen);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed timing parse returns before the packet is marked received, so
                        // the table stays incomplete and checkLosePackets can request that packet
                        // again.
                        return errorCode;
                    }
                    break;
                case 4:
                    try {
                        // Gateway parse errors are swallowed, so the packet is still marked
                        // received below.
                        progressGateway(context, data, uid, packetLen);
                    } catch (Exception e) {
                        // malformed gateway records are ignored
                    }
                    break;
                case 2:
                default:
                    break;
            }
            // Table 1 has already returned, so this block handles every other table number,
            // including 2, whose payload is not parsed but is still counted.
            if (tableNo != 1) {
                if (lostTableMap == null) {
                    // An untracked table drops all pending handler messages and returns 255 for
                    // this reply.
                    Msg.removeAll(handler);
                    return 255;
                }
                HashMap<Integer, Integer> recordNoMap = lostTableMap.get(Integer.valueOf(tableNo));
                if (recordNoMap == null) {
                    Msg.removeAll(handler);
                    return 255;
                }
                // Each packet number is stored under itself, so a duplicate of the same packet
                // does not change the map size.
                recordNoMap.put(Integer.valueOf(tableRecordNum), Integer.valueOf(tableRecordNum));
                // An end flag of 0 marks the last packet, and its number becomes the expected
                // count stored under -1.
                if (tableEndFlag == 0) {
                    recordNoMap.put(-1, Integer.valueOf(tableRecordNum));
                }
                lostTableMap.put(Integer.valueOf(tableNo), recordNoMap);
                // The map holds key 0 and key -1 plus one key per received packet, so size minus 2
                // equals the last packet number once packets 1 through that number are all
                // present. Example: the version entry, packets 1, 2 and 3, and an end at 3 give
                // five keys, and 5 - 2 = 3.
                if (recordNoMap.containsKey(-1) && recordNoMap.size() - 2 == recordNoMap.get(-1).intValue()) {
                    // Only complete tables other than 4 update the stored version; table 4 is
                    // always tracked with version 0 by progressVersionTable.
                    if (tableNo != 4 && recordNoMap.size() > 0) {
                        Integer tableVersion = recordNoMap.get(0);
                        if (tableVersion != null) {
                            new VersionDao(context).updVersion(uid, tableNo, tableVersion.intValue());
                        }
                    }
                    // Message 255 and a return of 0 happen only when every tracked table is
                    // complete.
                    if (isFinish(lostTableMap)) {
                        if (handler != null) {
                            handler.sendEmptyMessage(255);
                        }
                        return 0;
                    }
                }
                // This is reached whenever the whole read is not yet finished, whether or not this
                // table has just completed.
                handler.sendEmptyMessageDelayed(9, 1800L);
            }
        } else {
            if (handler != null) {
                // A non-zero result cancels every pending handler message.
                handler.removeCallbacksAndMessages(null);
            }
            // Result 8 from a model-2 socket sets the gateway's status to 2 in the database and
            // records 255 for its uid in the application-wide map, creating that map if it is
            // absent.
            if (result == 8 && SocketModelCahce.getModel(context, uid) == 2) {
                new GatewayDao(context).updStatus(uid, 2);
                IrHostApp mApplication = IrHostApp.getInstance();
                Map<String, Integer> uidDevVersionMap = mApplication.getHasRtSockets_map();
                if (uidDevVersionMap == null) {
                    uidDevVersionMap = new HashMap<>();
                }
                uidDevVersionMap.put(uid, 255);
                mApplication.setHasRtSockets_map(uidDevVersionMap);
            }
        }
        return errorCode;
    }

    /**
     * Sends one full-table read for each tracked table, using the version under key 0 and packet
     * arguments 0 and 0, and sends again once when the first send reports a non-zero status. Every
     * entry must hold key 0, because a missing key would throw when unboxed.
     */
    public static void rtTable(Context context, Map<Integer, HashMap<Integer, Integer>> lostTableMap, String uid, int model) {
        int localSessionId = IrHostApp.getInstance().getSessionId(context);
        Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> it = lostTableMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HashMap<Integer, Integer>> entry2 = it.next();
            int tableNo = entry2.getKey().intValue();
            HashMap<Integer, Integer> recordNoMap = entry2.getValue();
            byte[] cmds = CmdUtil.getReadTableCmd(uid, localSessionId, tableNo, recordNoMap.get(0).intValue(), 0, 0);
            int status = MinaService.mSend(context, cmds, uid);
            if (status != 0) {
                MinaService.mSend(context, cmds, uid);
            }
        }
    }

    /**
     * Records start at offset 28. Each begins with a 2-byte length that excludes itself, followed
     * by the table number at record offset 4 and its version at offset 6. The handler must be
     * non-null, because it is used at the end without a check.
     */
    public static void progressVersionTable(Context context, Handler handler, byte[] data, String uid, int packetLen, Map<Integer, HashMap<Integer, Integer>> lostTableMap) {
        VersionDao versionDao = new VersionDao(context);
        List<Version> versionList = versionDao.queryVerionByUid(uid);
        Map<Integer, Integer> tableMap = new HashMap<>();
        for (Version version : versionList) {
            tableMap.put(Integer.valueOf(version.getTableNo()), Integer.valueOf(version.getTableVersion()));
        }
        boolean hasTiming = false;
        int dataLen = 28;
        int cordNum = 0;
        // The dataLen + 8 bound keeps the version read, which ends 8 bytes into the record, inside
        // the array.
        while (packetLen > dataLen && dataLen + 8 <= data.length) {
            int oneRecordLen = StringUtil.byte2Int2(data, dataLen) + 2;
            int tableNoPos = dataLen + 2 + 2;
            int tableNo = StringUtil.byte2Int2(data, tableNoPos);
            int versionPos = tableNoPos + 2;
            int tableVersion = StringUtil.byte2Int2(data, versionPos);
            cordNum++;
            // The next offset is record count times this record's length, so stepping is right
            // only when all records share that length; a length field of 6 gives 8-byte records at
            // 28, 36, 44.
            dataLen = (oneRecordLen * cordNum) + 28;
            // Table 1 is the version table itself and gets no tracking entry.
            if (tableNo == 1) {
                continue;
            } else {
                if (tableNo == 3) {
                    hasTiming = true;
                }
                // only tables whose version differs from the local one need to be read
                if (tableMap.get(Integer.valueOf(tableNo)) == null || tableMap.get(Integer.valueOf(tableNo)).intValue() != tableVersion) {
                    if (lostTableMap == null) {
                        lostTableMap = new HashMap<>();
                    }
                    HashMap<Integer, Integer> hashMap = lostTableMap.get(Integer.valueOf(tableNo));
                    if (hashMap == null) {
                        hashMap = new HashMap<>();
                    }
                    hashMap.put(0, Integer.valueOf(tableVersion));
                    lostTableMap.put(Integer.valueOf(tableNo), hashMap);
                    // Local timings are deleted before an outdated timing table is read again,
                    // because progressTiming only inserts records.
                    if (tableNo == 3) {
                        new TimingDao(context).delAllTimingsByUid(uid);
                    }
                }
            }
        }
        // When the reply lists no table 3, local timings for the uid are deleted as well.
        if (!hasTiming) {
            new TimingDao(context).delAllTimingsByUid(uid);
        }
        if (lostTableMap == null) {
            lostTableMap = new HashMap<>();
            new HashMap();
        }
        HashMap<Integer, Integer> recordNoMap = new HashMap<>();
        recordNoMap.put(0, 0);
        // Table 4 is always put with version 0, replacing any earlier entry, so gateway settings
        // are read on every cycle whatever their version.
        lostTableMap.put(4, recordNoMap);
        if (lostTableMap.containsKey(1)) {
            lostTableMap.remove(1);
        }
        // Messages 7, 9 and 11 are removed before the reads go out so that earlier timers do not
        // fire during the new cycle. Messages 9 and 11 are then scheduled at 3000 and 5000 ms for
        // model 1, and at 5000 and 8000 ms for any other model.
        handler.removeMessages(7);
        versionList.clear();
        tableMap.clear();
        handler.removeMessages(9);
        handler.removeMessages(11);
        rtTable(context, lostTableMap, uid, SocketModelCahce.getModel(context, uid));
        int model = SocketModelCahce.getModel(context, uid);
        handler.sendEmptyMessageDelayed(9, model == 1 ? 3000 : 5000);
        handler.sendEmptyMessageDelayed(11, model == 1 ? 5000 : 8000);
    }

    /**
     * Records start at offset 28, and all of them are inserted in one batch after the loop, so an
     * exception in any record leaves nothing inserted for this packet.
     */
    public static void progressTiming(Context context, byte[] data, String uid, int packetLen) {
        int dataLen = 28;
        List<Timing> timingList = new ArrayList<>();
        while (packetLen > dataLen) {
            int oneRecordLen = StringUtil.byte2Int2(data, dataLen) + 2;
            int timingNoPos = dataLen + 2;
            int timingNo = StringUtil.byte2Int2(data, timingNoPos);
            int namePos = timingNoPos + 2;
            byte[] nameBuffer = new byte[16];
            for (int i = 0; i < 16; i++) {
                nameBuffer[i] = data[namePos + i];
            }
            String name = Tools.bytesToString(nameBuffer);
            // short records belong to sockets and carry a value field
            int timeType = oneRecordLen - 30;
            // A 30-byte record is 2 length + 2 number + 16 name + 2 socket number + 2 year + 6
            // single-byte fields, which gives timeType 0; longer records carry device fields after
            // the week byte instead.
            boolean isSocket = timeType <= 0;
            int fieldPos = namePos + 16;
            int socketNo = -1;
            if (isSocket) {
                socketNo = StringUtil.byte2Int2(data, fieldPos);
                fieldPos += 2;
            }
            int year = StringUtil.byte2Int2(data, fieldPos);
            int monthPos = fieldPos + 2;
            int month = data[monthPos] & 255;
            int dayPos = monthPos + 1;
            int day = data[dayPos] & 255;
            int hourPos = dayPos + 1;
            int hour = data[hourPos] & 255;
            int minutePos = hourPos + 1;
            int minute = data[minutePos] & 255;
            int secondPos = minutePos + 1;
            int second = data[secondPos] & 255;
            int weekPos = secondPos + 1;
            int week = data[weekPos] & 255;
            int extraPos = weekPos + 1;
            Timing timing = new Timing();
            if (!isSocket) {
                // The device index occupies the 4 bytes before the active flag.
                long deviceIndex = StringUtil.bytes2Long(data, extraPos);
                int activeFlagPos = extraPos + 4;
                int activeFlag = data[activeFlagPos] & 255;
                int dataTypePos = activeFlagPos + 1;
                int dataType = data[dataTypePos] & 255;
                extraPos = dataTypePos + 1;
                timing.setDeviceIndex((int) deviceIndex);
                timing.setActiveFlag(activeFlag);
                // A non-zero data type carries an 8-byte text command; otherwise a command byte, a
                // data byte and an rfid follow.
                if (dataType != 0) {
                    byte[] order = new byte[8];
                    for (int j = 0; j < order.length; j++) {
                        order[j] = data[extraPos + j];
                    }
                    String controlCommand = Tools.bytesToString(order);
                    extraPos += 8;
                    timing.setCommand(controlCommand);
                    int controlValueLen = StringUtil.byte2Int2(data, extraPos);
                } else {
                    int cmd = data[extraPos] & 255;
                    int cmdDataPos = extraPos + 1;
                    int cmdData = data[cmdDataPos] & 255;
                    int rfidPos = cmdDataPos + 1;
                    long rfid = StringUtil.bytes2Long(data, rfidPos);
                    timing.setCommand(new StringBuilder(String.valueOf(cmd)).toString());
                    timing.setCmd(cmd);
                    timing.setData(cmdData);
                    timing.setRfid((int) rfid);
                }
            } else {
                // For socket records, both the command text and the value come from the socket
                // number; non-socket records get the value -1.
                int value = socketNo;
                timing.setCommand(new StringBuilder(String.valueOf(value)).toString());
            }
            // The offset advances by each record's own length, so records of mixed sizes are
            // walked correctly here.
            dataLen += oneRecordLen;
            timing.setTimingNo(timingNo);
            timing.setName(name);
            timing.setValue(socketNo);
            timing.setYear(year);
            timing.setMonth(month);
            timing.setDay(day);
            timing.setHour(hour);
            timing.setMinute(minute);
            timing.setSecond(second);
            timing.setWeek(week);
            timing.setUid(uid);
            timingList.add(timing);
        }
        TimingDao timingDao = new TimingDao(context);
        timingDao.insTimings(timingList);
        timingList.clear();
    }

    /**
     * Each record is looked up by its own uid and written over the stored gateway. Fields follow a
     * fixed layout after the 2-byte length: index, version, three 12-byte uid and password fields,
     * a 16-byte name, network settings and time-zone bytes.
     */
    public static void progressGateway(Context context, byte[] data, String uid, int packetLen) {
        int dataLen = 28;
        int cordNum = 0;
        while (packetLen > dataLen) {
            int oneRecordLen = StringUtil.byte2Int2(data, dataLen) + 2;
            int indexPos = dataLen + 2;
            int gatewayIndex = StringUtil.byte2Int2(data, indexPos);
            int versionPos = indexPos + 2;
            int versionId = StringUtil.byte2Int2(data, versionPos);
            int uidPos = versionPos + 2;
            String mUid = StringUtil.bytesToHexString(data, uidPos, 12).trim();
            int localPwdPos = uidPos + 12;
            String localPassWord = StringUtil.bytesToHexString(data, localPwdPos, 12).trim();
            int remotePwdPos = localPwdPos + 12;
            String remotePassWord = StringUtil.bytesToString(data, 12, remotePwdPos).trim();
            int namePos = remotePwdPos + 12;
            int nameLen = 0;
            byte[] nameBytes = new byte[16];
            // nameLen counts 0xFF bytes rather than characters, and only a count of 16 blanks the
            // name.
            for (int k = 0; k < 16; k++) {
                nameBytes[k] = data[namePos + k];
                if ((nameBytes[k] & 255) == 255) {
                    nameLen++;
                }
            }
            String name = Tools.bytesToString(nameBytes).trim();
            // a name field filled with 0xFF means no name is set
            String gatewayName = "";
            if (nameLen != nameBytes.length) {
                gatewayName = name;
            }
            int operateType = StringUtil.byte2Int2(data, namePos + 16);
            int hardwPos = namePos + 16 + 2;
            // Each version slot spans 4 bytes, as each following position is 4 bytes further on.
            int hardwVersion = StringUtil.bytes2Int2(data, hardwPos);
            int firmwarePos = hardwPos + 4;
            int firmwareVersion = StringUtil.bytes2Int2(data, firmwarePos);
            int cc3000Pos = firmwarePos + 4;
            int CC3000FirmwareVersion = StringUtil.bytes2Int2(data, cc3000Pos);
            int staticPortPos = cc3000Pos + 4;
            int staticServerPort = StringUtil.byte2Int2(data, staticPortPos);
            int staticIpPos = staticPortPos + 2;
            String staticServerIP = StringUtil.bytesToHexString(data, staticIpPos, 4);
            int domainPortPos = staticIpPos + 4;
            int domainServerPort = StringUtil.byte2Int2(data, domainPortPos);
            int domainNamePos = domainPortPos + 2;
            byte[] bytes = new byte[40];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = data[domainNamePos + j];
            }
            String domainName = Tools.bytesToString(bytes).trim();
            int localIpPos = domainNamePos + 40;
            String localStaticIP = StringUtil.bytesToHexString(data, localIpPos, 4);
            int localGatewayPos = localIpPos + 4;
            String localGateWay = StringUtil.bytesToHexString(data, localGatewayPos, 4);
            int netMaskPos = localGatewayPos + 4;
            String localNetMask = StringUtil.bytesToHexString(data, netMaskPos, 4);
            int dstPos = netMaskPos + 4;
            int DST = data[dstPos] & 255;
            int discoverPos = dstPos + 1;
            int discoveryMode = data[discoverPos] & 255;
            int timeZoneSetPos = discoverPos + 1;
            int timeZoneSet = data[timeZoneSetPos] & 255;
            int timeZonePos = timeZoneSetPos + 1;
            // the time zone byte is signed
            int timeZone = (data[timeZonePos] & 128) == 0 ? data[timeZonePos] & 255 : data[timeZonePos] & 255 | -256;
            int countdownPos = timeZonePos + 1;
            Gateway gateway = new Gateway();
            GatewayDao gatewayDao = new GatewayDao(context);
            Gateway gateway1 = gatewayDao.queryGatewayByUid(mUid);
            // An unknown uid returns from the whole method, so later records in the same packet
            // are not stored.
            if (gateway1 == null) {
                return;
            }
            String model = gateway1.getModel();
            // Countdown fields are read only for a known model with a device version above 0 and
            // product 0, and only when the data extends beyond countdownPos + 1.
            if (model != null && AppTool.getDeviceVersion(model) > 0 && data.length > countdownPos + 1 && AppTool.obtainProduct(model) == 0) {
                int countdownType = data[countdownPos] & 255;
                int commandPos = countdownPos + 1;
                int command = data[commandPos] & 255;
                int secondPos = commandPos + 1;
                int second = StringUtil.byte2Int2(data, secondPos);
                gateway.setCountdownType(countdownType);
                gateway.setCommand(command);
                gateway.setSecond(second);
                LogUtil.d("ReadTableManage", "progressGateway() - countdownType" + countdownType + "command" + command + "second" + second);
            }
            cordNum++;
            // This uses the same equal-length stepping as the version table.
            dataLen = (oneRecordLen * cordNum) + 28;
            gateway.setGatewayIndex(gatewayIndex);
            gateway.setVersionID(versionId);
            gateway.setUid(mUid);
            gateway.setLocalPassword(localPassWord);
            gateway.setRemotePassword(remotePassWord);
            gateway.setName(gatewayName);
            gateway.setOperateType(operateType);
            gateway.setHardwVersion(hardwVersion);
            gateway.setFirmwareVersion(firmwareVersion);
            gateway.setCC3000FirmwareVersion(CC3000FirmwareVersion);
            gateway.setStaticServerPort(staticServerPort);
            gateway.setStaticServerIP(staticServerIP);
            gateway.setDomainServerPort(domainServerPort);
            gateway.setDomainName(domainName);
            gateway.setLocalStaticIP(localStaticIP);
            gateway.setLocalGateway(localGateWay);
            gateway.setLocalNetMask(localNetMask);
            gateway.setDST(DST);
            gateway.setDiscoverMode(discoveryMode);
            gateway.setTimeZoneSet(timeZoneSet);
            gateway.setTimeZone(timeZone);
            // The update receives a freshly built Gateway, so countdown fields that were not read
            // keep whatever a new Gateway holds.
            gatewayDao.updGateway(gateway);
            LogUtil.e("ReadTableManage", "progressGateway() - gateway:" + gateway);
        }
    }

    /**
     * Requests missing packets again for each tracked table, choosing one of three cases by which
     * bookkeeping keys exist, then moves message 9 to 1800 ms ahead. The handler must be non-null.
     */
    public static void checkLosePackets(Context context, HashMap<Integer, HashMap<Integer, Integer>> lostPackets, Handler handler, String uid) {
        int localSessionId = IrHostApp.getInstance().getSessionId(context);
        Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> it = lostPackets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HashMap<Integer, Integer>> entry2 = it.next();
            int tableNo = entry2.getKey().intValue();
            HashMap<Integer, Integer> recordNoMap = entry2.getValue();
            if (recordNoMap.containsKey(-1)) {
                int maxNo = recordNoMap.get(-1).intValue();
                // The loop stops below maxNo because the packet with that number set the -1 entry
                // and so has already arrived.
                for (int recordNo = 1; recordNo < maxNo; recordNo++) {
                    if (!recordNoMap.containsKey(Integer.valueOf(recordNo))) {
                        byte[] cmds = CmdUtil.getReadTableCmd(uid, localSessionId, tableNo, recordNoMap.get(0).intValue(), 1, recordNo);
                        MinaService.mSend(context, cmds, uid);
                    }
                }
            } else if (recordNoMap.containsKey(0) && recordNoMap.size() == 1) {
                byte[] cmds2 = CmdUtil.getReadTableCmd(uid, localSessionId, tableNo, recordNoMap.get(0).intValue(), 0, 0);
                MinaService.mSend(context, cmds2, uid);
            } else if (recordNoMap.containsKey(0)) {
                int maxNo2 = getMapMaxValue(recordNoMap);
                for (int recordNo2 = 1; recordNo2 < maxNo2; recordNo2++) {
                    if (!recordNoMap.containsKey(Integer.valueOf(recordNo2))) {
                        byte[] cmds3 = CmdUtil.getReadTableCmd(uid, localSessionId, tableNo, 0, 1, recordNo2);
                        MinaService.mSend(context, cmds3, uid);
                    }
                }
                byte[] cmds4 = CmdUtil.getReadTableCmd(uid, localSessionId, tableNo, 0, 1, maxNo2 + 1);
                MinaService.mSend(context, cmds4, uid);
            }
        }
        handler.removeMessages(9);
        handler.sendEmptyMessageDelayed(9, 1800L);
    }

    /**
     * Returns true only when every entry has keys 0 and -1 and its last packet number equals its
     * key count minus 2; an empty map returns false, because the loop never runs.
     */
    public static boolean isFinish(Map<Integer, HashMap<Integer, Integer>> lostTableMap) {
        int finishedCount = 0;
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : lostTableMap.entrySet()) {
            HashMap<Integer, Integer> recordNoMap = entry.getValue();
            // a table is complete when its last packet number equals the count of received packets
            if (recordNoMap.containsKey(-1) && recordNoMap.containsKey(0) && recordNoMap.get(-1).intValue() == recordNoMap.size() - 2) {
                finishedCount++;
            }
            // The count can reach the map size only on the last entry, so the early return still
            // requires every table to be complete.
            if (finishedCount == lostTableMap.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on a copy so the caller's keys 0 and -1 survive, then takes the largest remaining
     * value; packet entries hold their own numbers as values. Returns 0 when no packet entries
     * exist.
     */
    private static int getMapMaxValue(Map<Integer, Integer> map) {
        map = new HashMap<>(map);
        map.remove(-1);
        map.remove(0);
        int max = 0;
        for (Integer value : map.values()) {
            if (value.intValue() > max) {
                max = value;
            }
        }
        return max;
    }
}
