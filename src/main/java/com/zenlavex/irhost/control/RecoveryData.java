/*
 * Downloads a user's backup from the recovery web service, rebuilds the local database from it,
 * then rebuilds infrared codes for the restored devices. startRecovery posts the credentials on a
 * worker thread. On success the database is backed up, cleared and refilled by JsonTool.parseJson,
 * and a parse failure puts the backup back. initInfrared then writes built-in codes for device
 * types 20 and 21 and starts one download per distinct IR file. Each downloaded file is parsed in
 * getIrs, and downFinish writes all codes and reports once no file is pending. Results pass
 * through returnResult, which is silent once the inherited isCalcled flag is set.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.zenlavex.irhost.constants.WUrl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.db.DBBackup;
import com.zenlavex.irhost.db.DBTool;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.infrared.InfraredHelper;
import com.zenlavex.irhost.infrared.ParseCommand;
import com.zenlavex.irhost.json.FileHelper;
import com.zenlavex.irhost.json.JsonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecoveryData extends BaseBackupAndRecovery {

    /**
     * Download helper whose onLoadInfraredResult drives getIrs and downFinish; getIrs also uses it
     * as its lock.
     */
    private LoadInfrared loadInfrared;
    /**
     * Devices whose codes come from a downloaded file; several of them may share one file name.
     */
    private List<Device> irDevices;
    /**
     * Codes collected from downloaded files, which downFinish writes in one batch.
     */
    private List<Infrared> infrareds;
    /**
     * File names still waiting for a download result, each mapped to one device that uses it; an
     * empty map means every download has finished.
     */
    private Map<String, Device> modelMap;
    /**
     * Backup id passed to startRecovery and returned with the success result.
     */
    private int id;

    public RecoveryData() {
        loadInfrared = new LoadInfrared() {

            @Override
            public void onLoadResult(List<InfraredProduct> products, int isUpdate) {
            }

            @Override
            public void onLoadInfraredResult(String url, String fileName, int result) {
                // A failed or nameless result still removes its file from the pending map, so
                // downFinish can complete with the files that did load.
                if (result == 0
                        && fileName != null && fileName.length() > 0) {
                    getIrs(fileName);
                } else {
                    modelMap.remove(fileName);
                    downFinish();
                }
            }

        };
    }

    /**
     * 恢复APP数据
     *
     * @param ctx
     * @param id
     * @param userName
     * @param password
     */
    public void startRecovery(final Context ctx, int id, final int sessionId,
                              final String userName, final String password) {
        // Missing arguments report error code 1 with id 0 at once, and no request is started.
        if (ctx == null || userName == null || password == null) {
            returnResult(0, 1);
        } else {
            context = ctx;
            this.id = id;
            // Clears the inherited cancel flag so that a new run can report results.
            isCalcled = false;
            new Thread() {
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("Name", userName);
                    params.put("Password", password);
                    params.put("Id", new StringBuilder(String.valueOf(RecoveryData.this.id)).toString());
                    params.put("sessionId", Integer.valueOf(sessionId));

                    // Checked again inside the thread because a cancel can arrive before the
                    // request starts; the client gets a 15 second timeout.
                    if (!isCalcled && context != null) {
                        client = new AsyncHttpClient();
                        client.setURLEncodingEnabled(true);
                        client.setTimeout(15000);
                        client.post(WUrl.RECOVERY, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                // Responses that arrive after a cancel are dropped without any
                                // result.
                                if (isCalcled) {
                                    return;
                                }
                                try {
                                    // The expected reply is an object Backup holding errorcode
                                    // and, when errorcode is 0, a backupList whose first entry's
                                    // data string is the backup JSON.
                                    JSONObject jsonBackup = new JSONObject(s).getJSONObject("Backup");
                                    int Errorcode = jsonBackup.getInt("errorcode");
                                    if (Errorcode == 0) {
                                        JSONArray array = jsonBackup.getJSONArray("backupList");
                                        if (array != null && array.length() > 0) {
                                            String data = array.getJSONObject(0).getString("data");
                                            //备份并清空数据库
                                            new DBBackup(context).execute("backupDB");
                                            new DBTool(context).clearDB();
                                            // Backslashes are stripped from data before parsing.
                                            // Any non-zero parser result becomes error 3, and the
                                            // database saved just above is restored.
                                            int result = JsonTool.parseJson(context, data.replace("\\", ""));
                                            if (result != 0) {
                                                //如果解析出错，这时需将之前备份的数据库还原
                                                result = 3;
                                                new DBBackup(context).execute("restroeDB");
                                            } else {
                                                //初始化红外数据
                                                if (initInfrared()) {
                                                    return;
                                                }
                                            }
                                            // Reached with 0 when no download was needed, or with
                                            // 3 after a failed parse.
                                            RecoveryData.this.returnResult(RecoveryData.this.id, result);
                                        } else {
                                            // -28 covers both an empty backupList and a reply that
                                            // is not the expected JSON.
                                            RecoveryData.this.returnResult(0, -28);
                                        }
                                    } else {
                                        // A non-zero server errorcode is passed to the subclass
                                        // unchanged.
                                        RecoveryData.this.returnResult(0, Errorcode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    RecoveryData.this.returnResult(0, -28);
                                }
                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                                if (isCalcled) {
                                    return;
                                }
                                // arg0 is the HTTP status. A status of 0 is reported as 1, so a
                                // failure never carries 0, the success code.
                                RecoveryData.this.returnResult(0, arg0 == 0
                                        ? 1 : arg0);
                            }

                        });
                    }
                }

                ;

            }.start();
        }
    }

    /**
     * Reads every restored device and sorts it. Devices with standard IR flag 1 and a file name go
     * to irDevices for download, while types 20 and 21 get built-in codes inserted right away.
     * Returns true only when a download was started.
     */
    private boolean initInfrared() {
        boolean isDown = false;
        DeviceDao deviceDao = new DeviceDao(context);
        List<Device> devices = deviceDao.queryAllDevices();
        if (devices != null) {
            if (irDevices != null) {
                irDevices.clear();
            } else {
                irDevices = new ArrayList<Device>();
            }
            List<Infrared> infrareds = new ArrayList<Infrared>();
            // Base for new IR indexes: the current time in ms as a decimal string with its first
            // four digits dropped. Example: 1234567890123 gives 567890123, and nine digits fit an
            // int.
            int startNo = Integer.valueOf(new StringBuilder(String.valueOf(System.currentTimeMillis())).toString().substring(4));
            for (Device device : devices) {
                int type = device.getDeviceType();
                if (device.getStandardIRFlag() == 1 && device.getFilename() != null
                        && device.getFilename().length() > 0) {
                    irDevices.add(device);
                } else if (type == 20 || type == 21) {
                    byte[] ir = null;
                    int deviceIndex, rfId;
                    // Type 20 uses commands 360000 to 360008 (9 codes) and type 21 uses 350000 to
                    // 350006 (7 codes); each command is the prefix followed by the loop index.
                    String command = "36000";
                    int count = 9;
                    if (type == 21) {
                        command = "35000";
                        count = 7;
                    }
                    deviceIndex = device.getDeviceIndex();
                    String uid = device.getUid();
                    rfId = device.getRfid();
                    for (int i = 0; i < count; i++) {
                        Infrared infrared = new Infrared();
                        infrared.setCommand(new StringBuilder(String.valueOf(command)).append(i).toString());
                        infrared.setDeviceIndex(deviceIndex);
                        infrared.setRfid(rfId);
                        infrared.setUid(uid);
                        ir = InfraredCode.getCode(new StringBuilder(String.valueOf(command)).append(i).toString());
                        // Commands with no built-in code are skipped and take no index.
                        if (ir != null) {
                            int irIndex = startNo++;
                            infrared.setIrIndex(irIndex);
                            infrared.setIr(ir);
                            infrared.setLength(ir.length);
                            infrareds.add(infrared);
                        }
                    }
                }
            }
            // Built-in codes are stored before any download starts, so they do not depend on
            // download results.
            if (infrareds.size() > 0) {
                InfraredDao infraredDao = new InfraredDao(context);
                infraredDao.insInfrareds(infrareds);
            }
            if (irDevices.size() > 0) {
                isDown = true;
                downInfrareds(irDevices);
            }
        }
        return isDown;
    }

    private void downInfrareds(List<Device> devices) {
        if (modelMap != null) {
            modelMap.clear();
        } else {
            modelMap = new HashMap<String, Device>();
        }
        // Keying by file name downloads each file once even when several devices share it; the
        // last device listed with a given name becomes the map value.
        for (Device device : devices) {
            modelMap.put(device.getFilename(), device);
        }
        // Codes from an earlier run are cleared, so downFinish writes only this run's data.
        if (infrareds == null) {
            infrareds = new ArrayList<Infrared>();
        } else {
            infrareds.clear();
        }
        Map.Entry<String, Device> entry = null;
        String fileName = null;
        Device device = null;
        for (Iterator<Map.Entry<String, Device>> iterator = modelMap.entrySet().iterator(); iterator
                .hasNext(); ) {
            entry = iterator.next();
            fileName = entry.getKey();
            device = entry.getValue();
            //下载红外文件
            String loadIrUrl = InfraredHelper.getLoadIrURLByFileName(fileName,
                    device.getDeviceType());
            // Each requested file answers through loadInfrared.onLoadInfraredResult.
            loadInfrared.loadIR(context, loadIrUrl, true);
        }
    }

    /**
     * Handles one downloaded file. Codes are parsed for the first device that uses it, then copied
     * for each other device with a different device index. Each copy takes that device's index,
     * rfid and uid and a new IR index. The block is synchronized on loadInfrared, so two results
     * handled here do not interleave their updates to infrareds and modelMap.
     */
    private void getIrs(String fileName) {
        synchronized (loadInfrared) {
            List<Device> devices = new ArrayList<Device>();
            for (Device device : irDevices) {
                if (fileName.equals(device.getFilename())) {
                    devices.add(device);
                }
            }
            int count = devices.size();
            if (count > 0) {
                Device device = devices.get(0);
                int deviceIndex = device.getDeviceIndex();
                List<Infrared> irs = ParseCommand.parseInfraredsByFile(context, device);
                if (irs != null) {
                    infrareds.addAll(irs);
                    // Example: three devices share a file whose parse gives 10 codes. If the other
                    // two have indexes different from the first, they get 10 copies each, 30 codes
                    // in all.
                    if (count > 1) {
                        List<Infrared> irsList = new ArrayList<Infrared>();
                        int irIndex = Integer.valueOf(new StringBuilder(String.valueOf(
                                System.currentTimeMillis())).toString().
                                substring(4));
                        for (Device device1 : devices) {
                            // Devices that share the first device's index get no copies.
                            if (deviceIndex != device1.getDeviceIndex()) {
                                int deviceIndex1 = device1.getDeviceIndex();
                                int rfid = device1.getRfid();
                                String uid = device1.getUid();
                                for (Infrared infrared : irs) {
                                    Infrared infrared2 = new Infrared();
                                    infrared2.setCommand(infrared.getCommand());
                                    infrared2.setDeviceIndex(deviceIndex1);
                                    byte[] ir = infrared.getIr();
                                    infrared2.setIr(ir);
                                    infrared2.setIrIndex(irIndex++);
                                    infrared2.setLength(ir == null ? 0 : ir.length);
                                    infrared2.setRfid(rfid);
                                    infrared2.setUid(uid);
                                    irsList.add(infrared2);
                                }
                            }
                        }
                        infrareds.addAll(irsList);
                    }
                }

                // Removed only after its codes are collected, so downFinish then treats this file
                // as done.
                modelMap.remove(fileName);
            }
            downFinish();
        }
    }

    /**
     * Called after each download result, but acts only when no file is pending. It then writes all
     * collected codes in one insert, deletes the downloaded IR files (errors there are only
     * logged) and reports success with the backup id.
     */
    private void downFinish() {
        if (modelMap == null || modelMap.size() == 0) {
            if (infrareds != null && infrareds.size() > 0) {
                new InfraredDao(context).insInfrareds(infrareds);
                try {
                    FileHelper.deleteAllInfraredFild(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            returnResult(id, 0);
        }
    }

    /**
     * Single exit for results; nothing is delivered after a cancel.
     */
    private void returnResult(final int id, final int errorCode) {
        if (!isCalcled) {
            onRecoveryResult(id, errorCode);
        }
    }

    /**
     * Receives the backup id on success and 0 on the failures reported above; errorCode 0 means
     * success.
     */
    public abstract void onRecoveryResult(int id, int errorCode);
}
