/*
 * Saves the app's local database as one JSON text for backup and loads such a text back into the
 * database. toJson first checks that at least one gateway row exists. It then reads each table
 * through its DAO, turns each list into a JSONArray with the matching *ToJson helper and stores it
 * under a fixed key such as "deviceList" or "timingList". parseJson runs the reverse path: for
 * each of those keys that is present and not null, it calls the matching parse*Json helper to
 * rebuild the objects and passes a non-empty result to the DAO's bulk insert. The writer and
 * reader of each table share property names, so renaming a key on only one side drops that field
 * or that whole table on restore.
 */
package com.zenlavex.irhost.json;

import android.content.Context;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.bo.Version;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.dao.SceneDao;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.dao.VersionDao;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static, and each call builds fresh DAO objects from the Context
 * it receives, so nothing is kept between an export and an import.
 */
public class JsonTool {
	private final static String TAG = "JsonTool";

	/** 把数据库所有数据转化为JSON
	 * @param context
	 * @param name
	 * @param pwd
	 * @param sessionId
	 * @param backupName
	 * @return 没有网关时返回"-1"
	 */
	public static String toJson(Context context,String name, String pwd, int sessionId,String backupName) throws Exception {
		// Root object that collects one array per table; it is serialised only when the gateway
		// check below passes.
		JSONObject jsonObject = new JSONObject();

		// The gateway list also guards the whole export: when the result is null or empty, no
		// other table is read and the caller gets "-1" instead of JSON.
		List<Gateway> gateways = new GatewayDao(context).queryallGateways();
		if (gateways != null && gateways.size() > 0) {
			List<Device> devices = new DeviceDao(context).queryDevices();
			// deviceToJson and the other list helpers loop over the DAO result directly, so each
			// query must return a list. An empty list yields an empty array, and the key is still
			// written.
			JSONArray deviceJsonArray = deviceToJson(devices);
			jsonObject.put("deviceList", deviceJsonArray);

			List<CustomInfrared> customInfrareds = new CustomInfraredDao(
					context).selAllCustomInfrareds();
			JSONArray customIRJsonArray = customInInfraredToJson(customInfrareds);
			jsonObject.put("customInfraredList", customIRJsonArray);

			List<CustomInfraredAction> customInfraredActions = new CustomInfraredActionDao(
					context).selAllCustomInfraredActions();
			JSONArray customInfraredActionJsonArray = customInInfraredActionToJson(customInfraredActions);
			jsonObject.put("customInfraredActionList", customInfraredActionJsonArray);

			// Infrared rows hold raw byte arrays; irToJson turns them into hex text before they go
			// into the object.
			List<Infrared> irs = new InfraredDao(context).queryAllInfrared();
			JSONArray irJsonArray = irToJson(irs);
			jsonObject.put("irList", irJsonArray);

			List<Version> versions = new VersionDao(context).queryAllVerion();
			JSONArray versionJsonArray = versionToJson(versions);
			jsonObject.put("versionList", versionJsonArray);
			
			List<Timing> timings = new TimingDao(context).queryAllTiming();
			// Maps each gateway uid to its model so that timingToJson can add the owning gateway's
			// model to every timing; a timing whose uid has no entry gets no "model" key.
			Map<String, String> uidsMap = new GatewayDao(context).queryAllUidAndModel();
			JSONArray timingJsonArray = timingToJson(timings, uidsMap);
			jsonObject.put("timingList", timingJsonArray);
			
			// The gateways fetched for the guard above are reused here instead of being queried a
			// second time.
			JSONArray gatewayJsonArray = gatewayToJson(gateways);
			jsonObject.put("gatewayList", gatewayJsonArray);
			
			List<Scene> scenes = new SceneDao(context).selAllScene();
			// sceneToJson returns null when there are no scenes, and JSONObject.put with a null
			// value removes the key. The backup then has no "sceneList" at all, which parseJson
			// treats like an absent list.
			JSONArray sceneJsonArray = sceneToJson(scenes);
			jsonObject.put("sceneList", sceneJsonArray);
			
			List<SceneBind> sceneBinds = new SceneBindDao(context).selAllSceneBinds();
			// As with scenes, when there are no bindings the "sceneBindList" key is left out
			// instead of being written as an empty array.
			JSONArray sceneBindJsonArray = sceneBindToJson(sceneBinds);
			jsonObject.put("sceneBindList", sceneBindJsonArray);
			
			return jsonObject.toString();
		}else{
			return "-1";
		}
	}

	/** 解析json转数据导入到数据库
	 * @param context
	 * @param json
	 * @return 0成功，-1参数为空，-2解析失败
	 */
	public static int parseJson(Context context,String json) {
		// 内容含有网关密码，不写入日志
		LogUtil.d(TAG, "parseJson()-json length=" + (json == null ? 0 : json.length()));
		// Starts at 0 and becomes -2 only when a JSONException reaches the outer catch. The parse
		// helpers catch their own JSONException and return null, so a bad entry inside one list
		// skips only that table, and the method still returns 0.
		int result = 0;
		// Guards the -1 case: a null context, null text or an empty string. For example,
		// parseJson(ctx, "") returns -1 without touching the database.
		if (context != null && json != null && json.length() > 0) {
			try {
				// Text that is not a JSON object throws here, before any insert, so the method
				// returns -2 and the database is unchanged.
				JSONObject jsonObject = new JSONObject(json);
				// isNull is true both when the key is missing and when its value is JSON null, so
				// each section is optional. A backup holding only "deviceList" restores devices
				// and skips everything else.
				if (!jsonObject.isNull("deviceList")) {
					// getJSONArray throws when the key holds something other than an array, and
					// the catch then ends the whole import with -2. Tables inserted by earlier
					// sections stay inserted, because this method does nothing to undo them.
					JSONArray deviceJsonArray = jsonObject.getJSONArray("deviceList");
					List<Device> devices = parseDeviceJson(deviceJsonArray);
					// An empty array and a parse failure both produce null here, and in both cases
					// no insert call is made.
					if (devices != null && devices.size() > 0) {
						new DeviceDao(context).insDevices(devices);
					}
				}
				
				if(!jsonObject.isNull("customInfraredList")){
					JSONArray customIRJsonArray = jsonObject.getJSONArray("customInfraredList");
					LogUtil.d(TAG, "parseJson()-customInfraredList["+customIRJsonArray+"]");
					List<CustomInfrared> customInfrareds = parseCustomInfraredJson(customIRJsonArray);
					if(customInfrareds!=null&&customInfrareds.size()>0){
						new CustomInfraredDao(context).insCustominfrareds(customInfrareds);
					}
				}else{
					// Only the custom-infrared, custom-action and IR sections log a warning when
					// their key is absent; the other sections skip silently.
					LogUtil.w(TAG, "parseJson()-customInfrareds is null");
				}

				if(!jsonObject.isNull("customInfraredActionList")){
					JSONArray customIRActionJsonArray = jsonObject.getJSONArray("customInfraredActionList");
					LogUtil.d(TAG, "parseJson()-customInfraredActionList["+customIRActionJsonArray+"]");
					List<CustomInfraredAction> customInfraredActions = parseCustomInfraredActionJson(customIRActionJsonArray);
					if(customInfraredActions!=null&&customInfraredActions.size()>0){
						new CustomInfraredActionDao(context).insCustominfraredActions(customInfraredActions);
					}
				}else{
					LogUtil.w(TAG, "parseJson()-customInfraredActionList is null");
				}
				
				if (!jsonObject.isNull("irList")) {
					JSONArray irJsonArray = jsonObject.getJSONArray("irList");
					LogUtil.d(TAG, "parseJson()-irList["+irJsonArray+"]");

					
					// Each element's hex "ir" text is decoded to bytes inside this helper before
					// the rows reach the DAO.
					List<Infrared> irs = parseInfraredJson(context,irJsonArray);
					if (irs != null && irs.size() > 0) {
						new InfraredDao(context).insInfrareds(irs);
					}
				}else{
					LogUtil.w(TAG, "parseJson()-irList is null");
				}
				
				if (!jsonObject.isNull("versionList")) {
					JSONArray versionJsonArray = jsonObject.getJSONArray("versionList");
					List<Version> versions = parseVersionJson(context,versionJsonArray);
					if (versions != null && versions.size() > 0) {
						new VersionDao(context).insVersions(versions);
					}
				}
				
				if (!jsonObject.isNull("timingList")) {
					JSONArray timingJsonArray = jsonObject.getJSONArray("timingList");
					List<Timing> timings = parseTimingJson(timingJsonArray);
					if (timings != null && timings.size() > 0) {
						new TimingDao(context).insTimings(timings);
					}
				}

				if (!jsonObject.isNull("gatewayList")) {
					JSONArray gatewayJsonArray = jsonObject.getJSONArray("gatewayList");
					// Restored gateways take their UDP port from the running MinaService instead
					// of from the backup, because the export does not write a port.
					List<Gateway> gateways = parseGatewayJson(context,gatewayJsonArray);
					if (gateways != null && gateways.size() > 0) {
						new GatewayDao(context).insGateways(gateways);
					}
				}		
				
				if (!jsonObject.isNull("sceneList")) {
					JSONArray sceneJsonArray = jsonObject.getJSONArray("sceneList");
					List<Scene> scenes = parseSceneJson(context,sceneJsonArray);
					if (scenes != null && scenes.size() > 0) {
						new SceneDao(context).insScenes(scenes);
					}
				}
				
				if (!jsonObject.isNull("sceneBindList")) {
					JSONArray sceneBindJsonArray = jsonObject.getJSONArray("sceneBindList");
					List<SceneBind> sceneBinds = parseSceneBindJson(context,sceneBindJsonArray);
					if (sceneBinds != null && sceneBinds.size() > 0) {
						new SceneBindDao(context).insSceneBinds(sceneBinds);
					}
				}
				
			} catch (JSONException e) {
				// Stops at the first failing section. The stack trace goes only to standard error,
				// and later sections are not attempted.
				result = -2;
				e.printStackTrace();
			}
		}else{
			// Returns directly, so the try block is never entered for missing input.
			return -1;
		}
		return result;
	}

	/**
	 * deviceList数据转换为jsonArray
	 * 
	 * @param devices
	 * @return
	 */
	public static JSONArray deviceToJson(List<Device> devices)
			throws Exception {
		// Some output keys differ from the getter names: "deviceNo" for the device index,
		// "deviceName" for the name, and lower-case "icontype". They must match the keys read in
		// parseDeviceJson.
		JSONArray jsonArray = new JSONArray();
		for (Device device : devices) {
			JSONObject jsonObject = new JSONObject();
			// put leaves out any field whose getter returns null. parseDeviceJson accepts that
			// only for model, deviceName and filename; every other key here must be present on
			// import.
			jsonObject.put("uid", device.getUid());
			jsonObject.put("deviceName", device.getName());
			jsonObject.put("deviceNo", device.getDeviceIndex());
			jsonObject.put("deviceType", device.getDeviceType());
			jsonObject.put("rfKey", device.getRfKey());
			jsonObject.put("standardIRFlag", device.getStandardIRFlag());
			jsonObject.put("model", device.getModel());
			jsonObject.put("rfid", device.getRfid());
			jsonObject.put("icontype", device.geticonType());
			jsonObject.put("filename", device.getFilename());
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**
	 * customIRList到jsonArray
	 * @param customInfrareds
	 * @return
	 * @throws Exception
	 */
	public static JSONArray customInInfraredToJson(List<CustomInfrared> customInfrareds)
			throws Exception {
		// Field names match those read back by parseCustomInfraredJson, which treats only "cmd"
		// and "tag" as optional.
		JSONArray jsonArray = new JSONArray();
		for (CustomInfrared customInfrared : customInfrareds) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customInfraredIndex", customInfrared.getCustomInfraredIndex());
			jsonObject.put("name", customInfrared.getName());
			jsonObject.put("deviceIndex", customInfrared.getDeviceIndex());
			jsonObject.put("deviceType", customInfrared.getDeviceType());
			jsonObject.put("button", customInfrared.getButton());
			jsonObject.put("uid", customInfrared.getUid());
			jsonObject.put("rfid", customInfrared.getRfid());
			jsonObject.put("cmd", customInfrared.getCmd());
			jsonObject.put("tag", customInfrared.getTag());
			jsonArray.put(jsonObject);
		}
		LogUtil.d(TAG, "customInInfraredToJson()-customInInfraredJsonArray["+jsonArray+"]");
		return jsonArray;
	}
	
	/**
	 * customInfraredActionList到jsonArray
	 * @param customInfraredActions
	 * @return
	 * @throws Exception
	 */
	public static JSONArray customInInfraredActionToJson(List<CustomInfraredAction> customInfraredActions)
			throws Exception {
		JSONArray jsonArray = new JSONArray();
		for (CustomInfraredAction customInfraredAction : customInfraredActions) {
			JSONObject jsonObject = new JSONObject();
			// "customInfraredIndex" links each action to its custom infrared entry by index. The
			// reader requires every key here except "cmd".
			jsonObject.put("customInfraredActionIndex", customInfraredAction.getCustomInfraredActionIndex());
			jsonObject.put("customInfraredIndex", customInfraredAction.getCustomInfraedIndex());
			jsonObject.put("deviceIndex", customInfraredAction.getDeviceIndex());
			jsonObject.put("uid", customInfraredAction.getUid());
			jsonObject.put("button", customInfraredAction.getButton());
			jsonObject.put("command", customInfraredAction.getCommand());
			jsonObject.put("cmd", customInfraredAction.getCmd());
			jsonObject.put("relay", customInfraredAction.getRelay());
			jsonArray.put(jsonObject);
		}
		LogUtil.d(TAG, "customInInfraredActionToJson()-customInInfraredJsonArray["+jsonArray+"]");
		return jsonArray;
	}

	/** 解析deviceList
	 * @param jsonArray
	 * @return
	 */
	public static List<Device> parseDeviceJson(JSONArray jsonArray) {
		// Shared by all parse helpers: a null or empty array returns null rather than an empty
		// list. Any JSONException inside the loop discards the entries already parsed and also
		// returns null, so one bad element loses the whole table.
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Device> devices = new ArrayList<Device>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Required fields are read with getString or getInt, which throw when the
						// key is missing, holds null or cannot be read as the needed type. Here
						// those fields are uid, deviceNo, deviceType, rfKey, rfid and
						// standardIRFlag.
						String uid = jsonObject.getString("uid");
						String name = null;
						int deviceIndex = jsonObject.getInt("deviceNo");
						String tempDeviceType = "deviceType";
						int deviceType = jsonObject.getInt(tempDeviceType);
						String tempRfKey = "rfKey";
						int rfKey = jsonObject.getInt(tempRfKey);
						int rfid = jsonObject.getInt("rfid");
						String tempStandardIRFlag = "standardIRFlag";
						int standardIRFlag = jsonObject.getInt(tempStandardIRFlag);
						String model = null;
						// Optional strings are checked with isNull, so a missing key and a JSON
						// null both leave the field null.
						if(!jsonObject.isNull("model")){
							model = jsonObject.getString("model");
						}
						if(!jsonObject.isNull("deviceName")){
							name = jsonObject.getString("deviceName");
						}
						String filename = null;
						if(!jsonObject.isNull("filename")){
							filename = jsonObject.getString("filename");
						}
						int icontype = 0;
						// icontype is checked with has, not isNull. A missing key gives 0, but a
						// key that is present with JSON null still reaches getInt and throws,
						// which fails the whole device list.
						if(jsonObject.has("icontype")){
							icontype = jsonObject.getInt("icontype");
						}

						Device device = new Device();
						device.setUid(uid);
						device.setDeviceIndex(deviceIndex);
						device.setDeviceType(deviceType);
						device.setName(name);
						device.setRfKey(rfKey);
						device.setRfid(rfid);
						device.setStandardIRFlag(standardIRFlag);
						device.setFilename(filename);
						device.setModel(model);
						device.seticonType(icontype);
						
						devices.add(device);
					}
					return devices;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**解析customInfraredList
	 * @param jsonArray
	 * @return
	 */
	public static List<CustomInfrared> parseCustomInfraredJson(JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						LogUtil.d(TAG, "parseCustomInfraredJson()-deviceJsonObject:"+jsonObject);
						String uid = jsonObject.getString("uid");
						int index = jsonObject.getInt("customInfraredIndex");
						// "name" is required here, while the device, timing and scene readers
						// treat their names as optional.
						String name = jsonObject.getString("name");
						int rfid = jsonObject.getInt("rfid");
						int deviceIndex = jsonObject.getInt("deviceIndex");
						int deviceType = jsonObject.getInt("deviceType");
						int button = jsonObject.getInt("button");
						String command = null;
						if(!jsonObject.isNull("cmd")){
							command = jsonObject.getString("cmd");
						}
						int tag = 0;
						// tag defaults to 0 when the key is absent; as with icontype, a present
						// key holding null throws.
						if(jsonObject.has("tag")){
							tag = jsonObject.getInt("tag");
						}
						
						CustomInfrared customInfrared = new CustomInfrared();
						customInfrared.setUid(uid);
						customInfrared.setRfid(rfid);
						customInfrared.setButton(button);
						customInfrared.setCustomInfraredIndex(index);
						customInfrared.setDeviceIndex(deviceIndex);
						customInfrared.setDeviceType(deviceType);
						customInfrared.setName(name);
						customInfrared.setCmd(command);
						customInfrared.setTag(tag);
						
						customInfrareds.add(customInfrared);
					}
					return customInfrareds;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**解析customInfraredActionList
	 * @param jsonArray
	 * @return
	 */
	public static List<CustomInfraredAction> parseCustomInfraredActionJson(JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<CustomInfraredAction> customInfraredActions = new ArrayList<CustomInfraredAction>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						LogUtil.d(TAG, "parseCustomInfraredJson()-deviceJsonObject:"+jsonObject);
						int customInfraredActionIndex = jsonObject.getInt("customInfraredActionIndex");
						int customInfraredIndex = jsonObject.getInt("customInfraredIndex");
						int deviceIndex = jsonObject.getInt("deviceIndex");
						String uid = jsonObject.getString("uid");
						int button = jsonObject.getInt("button");
						// "command" is required, while "cmd" below is optional; an action without
						// "command" fails the whole list.
						String command = jsonObject.getString("command");
						int relay = jsonObject.getInt("relay");
						String cmd = null;
						if(!jsonObject.isNull("cmd")){
							cmd = jsonObject.getString("cmd");
						}

						CustomInfraredAction customInfraredAction = new CustomInfraredAction();
						customInfraredAction.setCustomInfraredActionIndex(customInfraredActionIndex);
						customInfraredAction.setCustomInfraedIndex(customInfraredIndex);
						customInfraredAction.setDeviceIndex(deviceIndex);
						customInfraredAction.setButton(button);
						customInfraredAction.setUid(uid);
						customInfraredAction.setCommand(command);
						customInfraredAction.setRelay(relay);
						customInfraredAction.setCmd(cmd);
						
						
						customInfraredActions.add(customInfraredAction);
					}
					return customInfraredActions;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**把irList转换为jsonarray
	 * @param irLearns
	 * @return
	 * @throws Exception
	 */
	public static JSONArray irToJson(List<Infrared> irLearns)
	throws Exception {
	// Each element carries the raw signal as hex text under "ir", produced by
	// StringUtil.bytesToHexString. parseInfraredJson decodes it with StringUtil.hexStringToBytes,
	// so those two helpers must stay inverses of each other.
	JSONArray jsonArray = new JSONArray();
	for (Infrared irLearn : irLearns) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("irIndex", irLearn.getIrIndex());
		jsonObject.put("uid", irLearn.getUid());
		jsonObject.put("deviceNo", irLearn.getDeviceIndex());
		// The command is written under "order", the key parseInfraredJson reads it back from.
		jsonObject.put("order", irLearn.getCommand());
		jsonObject.put("turn", irLearn.getTurn());
		jsonObject.put("turnStatus", irLearn.getTurnStatus());
		jsonObject.put("previousStatus", irLearn.getPreviousStatus());
		byte[] bs = irLearn.getIr();
		String ir = StringUtil.bytesToHexString(bs);
		jsonObject.put("ir", ir);
		jsonArray.put(jsonObject);
	}
	// Info-level log of the full array, hex signals included, so its size grows with the IR table.
	LogUtil.i(TAG, "irToJson()-irLearnJsonArray["+jsonArray+"]");
	return jsonArray;
	}
	
	/**解析irLearnList
	 * @param jsonArray
	 * @return
	 */
	public static List<Infrared> parseInfraredJson(Context context,JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Infrared> irs = new ArrayList<Infrared>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int irIndex = jsonObject.getInt("irIndex");
						int deviceIndex = jsonObject.getInt("deviceNo");
						String uid = jsonObject.getString("uid");
						String order = null;
						if(!jsonObject.isNull("order")){
							order = jsonObject.getString("order");
						}
						// "ir" is required, unlike "order"; its decoded bytes set both the signal
						// and the stored length below.
						String irStr = jsonObject.getString("ir");
						byte[] ir = StringUtil.hexStringToBytes(irStr);
						int turn = 0;
						// turn, turnStatus and previousStatus each default to 0 when their key is
						// absent.
						if(jsonObject.has("turn")){
							turn = jsonObject.getInt("turn");
						}
						int turnStatus = 0;
						if(jsonObject.has("turnStatus")){
							turnStatus = jsonObject.getInt("turnStatus");
						}
						int previousStatus = 0;
						if(jsonObject.has("previousStatus")){
							previousStatus = jsonObject.getInt("previousStatus");
						}
						
						Infrared irLearn = new Infrared();
						irLearn.setIrIndex(irIndex);
						irLearn.setUid(uid);
						irLearn.setDeviceIndex(deviceIndex);
						irLearn.setCommand(order);
						irLearn.setIr(ir);
						// The length comes from the decoded array, not from the JSON: n decoded
						// bytes give length n, and a null result gives 0.
						irLearn.setLength(ir==null?0:ir.length);
						irLearn.setTurn(turn);
						irLearn.setTurnStatus(turnStatus);
						irLearn.setPreviousStatus(previousStatus);

						irs.add(irLearn);
					}
					return irs;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**把version转换为jsonarray
	 * @param versions
	 * @return
	 * @throws Exception
	 */
	public static JSONArray versionToJson(List<Version> versions)
	throws Exception {
		// Only uid, tableNo and tableVersion are exported; the version's rfid is not written.
		JSONArray jsonArray = new JSONArray();
		for (Version version : versions) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", version.getUid());
			jsonObject.put("tableNo", version.getTableNo());
			jsonObject.put("tableVersion", version.getTableVersion());
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**解析versionList
	 * @param jsonArray
	 * @return
	 */
	public static List<Version> parseVersionJson(Context context,JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Version> versions = new ArrayList<Version>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int tableNo = jsonObject.getInt("tableNo");
						int tableVersion = jsonObject.getInt("tableVersion");
						String uid = jsonObject.getString("uid");
						
						Version versionObj = new Version();
						// rfid is not in the backup, so every restored version row gets 0 here.
						versionObj.setRfid(0);
						versionObj.setTableNo(tableNo);
						versionObj.setTableVersion(tableVersion);
						versionObj.setUid(uid);
						
						versions.add(versionObj);
					}
					return versions;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**把timing转换为jsonarray
	 * @param timings
	 * @param modelMap uid对应的model
	 * @return
	 * @throws Exception
	 */
	public static JSONArray timingToJson(List<Timing> timings, Map<String, String> modelMap)
	throws Exception {
		// Some keys here differ from the Timing getters: the command goes out as "timingOrder" and
		// the IR bytes as "irData".
		JSONArray jsonArray = new JSONArray();
		for (Timing timing : timings) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("timingNo", timing.getTimingNo());
			jsonObject.put("name", timing.getName());
			jsonObject.put("uid", timing.getUid());
			// The try keeps the model lookup apart: if modelMap.get throws, for example on a null
			// map, only this key is lost and the timing is still exported.
			try {
				jsonObject.put("model", modelMap.get(timing.getUid()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			jsonObject.put("timingOrder", timing.getCommand());
			jsonObject.put("year", timing.getYear());
			jsonObject.put("month", timing.getMonth());
			jsonObject.put("day", timing.getDay());
			jsonObject.put("hour", timing.getHour());
			jsonObject.put("minute", timing.getMinute());
			jsonObject.put("second", timing.getSecond());
			jsonObject.put("week", timing.getWeek());
			jsonObject.put("deviceIndex", timing.getDeviceIndex());
			jsonObject.put("activeFlag", timing.getActiveFlag());
			jsonObject.put("taskType", timing.getTaskType());
			// irByteArray2String returns null for a null or empty array, so put leaves out
			// "irData"; parseTimingJson turns that back into a null array with length 0.
			jsonObject.put("irData", irByteArray2String(timing.getIr()));
			jsonObject.put("cmd", timing.getCmd());
			jsonObject.put("data", timing.getData());
			jsonObject.put("rfid", timing.getRfid());
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}
	
	/**解析timingList
	 * @param jsonArray
	 * @return
	 */
	public static List<Timing> parseTimingJson(JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Timing> timings = new ArrayList<Timing>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Apart from "name" and "irData", every field read here is required; a
						// timing missing any of them discards the whole list.
						int timingNo = jsonObject.getInt("timingNo");
						String name = null;
						if (!jsonObject.isNull("name")) {
							name = jsonObject.getString("name");
						}
						String uid = jsonObject.getString("uid");
						String timingOrder = jsonObject.getString("timingOrder");
						String irStr = null;
						if (!jsonObject.isNull("irData")) {
							irStr = jsonObject.getString("irData");
						}
						int year = jsonObject.getInt("year");
						int month = jsonObject.getInt("month");
						int day = jsonObject.getInt("day");
						int hour = jsonObject.getInt("hour");
						int minute = jsonObject.getInt("minute");
						int second = jsonObject.getInt("second");
						int week = jsonObject.getInt("week");
						int deviceIndex = jsonObject.getInt("deviceIndex");
						int activeFlag = jsonObject.getInt("activeFlag");
						int taskType = jsonObject.getInt("taskType");
						int cmd = jsonObject.getInt("cmd");
						int data = jsonObject.getInt("data");
						int rfid = jsonObject.getInt("rfid");
						
						Timing timing = new Timing();
						timing.setTimingNo(timingNo);
						timing.setName(name);
						timing.setUid(uid);
						timing.setCommand(timingOrder);
						timing.setYear(year);
						timing.setMonth(month);
						timing.setDay(day);
						timing.setHour(hour);
						timing.setMinute(minute);
						timing.setSecond(second);
						timing.setWeek(week);
						timing.setDeviceIndex(deviceIndex);
						timing.setActiveFlag(activeFlag);
						timing.setTaskType(taskType);
						timing.setCmd(cmd);
						timing.setData(data);
						timing.setRfid(rfid);
						// Worked case: "irData" missing or null gives irStr null,
						// irString2ByteArray returns null, and irLen becomes 0. A non-empty hex
						// string gives irLen equal to the decoded byte count.
						byte[] ir = irString2ByteArray(irStr);
						timing.setIr(ir);
						timing.setIrLen(ir == null ? 0 : ir.length);
						
						timings.add(timing);
					}
					return timings;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**把Gateways转换为jsonarray
	 * @param gateways
	 * @return
	 * @throws Exception
	 */
	public static JSONArray gatewayToJson(List<Gateway> gateways)
	throws Exception {
		// Both gateway passwords are written as stored, so the exported text contains them.
		JSONArray jsonArray = new JSONArray();
		for (Gateway gateway : gateways) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("gatewayNo", gateway.getGatewayIndex());
			jsonObject.put("versionId", gateway.getVersionID());
			jsonObject.put("model", gateway.getModel());
			jsonObject.put("uid", gateway.getUid());
			jsonObject.put("localPassword", gateway.getLocalPassword());
			jsonObject.put("remotePassword", gateway.getRemotePassword());
			jsonObject.put("name", gateway.getName());
			jsonObject.put("operateType", gateway.getOperateType());
			jsonObject.put("hardwareVersion", gateway.getHardwVersion());
			jsonObject.put("firmwareVersion", gateway.getFirmwareVersion());
			// Keys such as "CC3000_irmwareVersion", "static_ServerPort" and "discover_Mode" must
			// be spelled the same in parseGatewayJson, or the import fails for the whole gateway
			// list.
			jsonObject.put("CC3000_irmwareVersion", gateway.getCC3000FirmwareVersion());
			jsonObject.put("static_ServerPort", gateway.getStaticServerPort());
			jsonObject.put("static_ServerIP", gateway.getStaticServerIP());
			jsonObject.put("domainName", gateway.getDomainName());
			jsonObject.put("localStaticIP", gateway.getLocalStaticIP());
			jsonObject.put("localGateway", gateway.getLocalGateway());
			jsonObject.put("localNetMask", gateway.getLocalNetMask());
			jsonObject.put("DST", gateway.getDST());
			jsonObject.put("discover_Mode", gateway.getDiscoverMode());
			jsonObject.put("timeZoneSet", gateway.getTimeZoneSet());
			jsonObject.put("timeZone", gateway.getTimeZone());
			jsonObject.put("countdownType", gateway.getCountdownType());
			jsonObject.put("command", gateway.getCommand());
			jsonObject.put("second", gateway.getSecond());
			jsonObject.put("rfid", gateway.getRfid());
			jsonObject.put("status", gateway.getStatus());
			// "udpIp" is exported, but the UDP port is not.
			jsonObject.put("udpIp", gateway.getUdpIp());
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**解析Gateways
	 * @param jsonArray
	 * @return
	 */
	public static List<Gateway> parseGatewayJson(Context context,JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Gateway> gateways = new ArrayList<Gateway>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Required fields: gatewayNo, versionId, model, uid, localPassword and
						// every integer field except DST. Missing any of them fails the whole
						// gateway list.
						int gatewayNo = jsonObject.getInt("gatewayNo");
						int versionId = jsonObject.getInt("versionId");
						String model = jsonObject.getString("model");
						String uid = jsonObject.getString("uid");
						String localPassword = jsonObject.getString("localPassword");
						String remotePassword = null;
						if (!jsonObject.isNull("remotePassword")) {
							remotePassword = jsonObject.getString("remotePassword");
						}
						String name = null;
						if (!jsonObject.isNull("name")) {
							name = jsonObject.getString("name");
						}
						String domainName = null;
						if (!jsonObject.isNull("domainName")) {
							domainName = jsonObject.getString("domainName");
						}
						String localStaticIP = null;
						if (!jsonObject.isNull("localStaticIP")) {
							localStaticIP = jsonObject.getString("localStaticIP");
						}
						String localGateway = null;
						if (!jsonObject.isNull("localGateway")) {
							localGateway = jsonObject.getString("localGateway");
						}
						String localNetMask = null;
						if (!jsonObject.isNull("localNetMask")) {
							localNetMask = jsonObject.getString("localNetMask");
						}
						String static_ServerIP = null;
						if (!jsonObject.isNull("static_ServerIP")) {
							static_ServerIP = jsonObject.getString("static_ServerIP");
						}
						String udpIp = null;
						if (!jsonObject.isNull("udpIp")) {
							udpIp = jsonObject.getString("udpIp");
						}
						
						int command = jsonObject.getInt("command");
						int operateType = jsonObject.getInt("operateType");
						int hardwareVersion = jsonObject.getInt("hardwareVersion");
						int firmwareVersion = jsonObject.getInt("firmwareVersion");
						int cc3000_irmwareVersion = jsonObject.getInt("CC3000_irmwareVersion");
						int static_ServerPort = jsonObject.getInt("static_ServerPort");
						// DST defaults to 1, not 0, when the key is absent; a key present with
						// JSON null still throws in getInt.
						int DST = 1;
						if(jsonObject.has("DST")){
							DST = jsonObject.getInt("DST");
						}
						int discover_Mode = jsonObject.getInt("discover_Mode");
						int timeZoneSet = jsonObject.getInt("timeZoneSet");
						int timeZone = jsonObject.getInt("timeZone");
						int countdownType = jsonObject.getInt("countdownType");
						int second = jsonObject.getInt("second");
						int rfid = jsonObject.getInt("rfid");
						int status = jsonObject.getInt("status");
						
						Gateway gateway = new Gateway();
						gateway.setGatewayIndex(gatewayNo);
						gateway.setVersionID(versionId);
						gateway.setModel(model);
						gateway.setUid(uid);
						gateway.setLocalPassword(localPassword);
						gateway.setRemotePassword(remotePassword);
						gateway.setName(name);
						gateway.setOperateType(operateType);
						gateway.setHardwVersion(hardwareVersion);
						gateway.setFirmwareVersion(firmwareVersion);
						gateway.setCC3000FirmwareVersion(cc3000_irmwareVersion);
						gateway.setStaticServerPort(static_ServerPort);
						gateway.setStaticServerIP(static_ServerIP);
						gateway.setDomainName(domainName);
						gateway.setLocalStaticIP(localStaticIP);
						gateway.setLocalGateway(localGateway);
						gateway.setLocalNetMask(localNetMask);
						gateway.setDST(DST);
						gateway.setDiscoverMode(discover_Mode);
						gateway.setTimeZoneSet(timeZoneSet);
						gateway.setTimeZone(timeZone);
						gateway.setCountdownType(countdownType);
						gateway.setCommand(command);
						gateway.setSecond(second);
						gateway.setRfid(rfid);
						gateway.setStatus(status);
						gateway.setUdpIp(udpIp);
						// The UDP port comes from the current MinaService.udpPort value at the
						// time of restore.
						gateway.setUdpPort(MinaService.udpPort);
						
						gateways.add(gateway);
					}
					return gateways;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**把scenes转换为jsonarray
	 * @param scenes
	 * @return 没有场景时返回null
	 * @throws Exception
	 */
	public static JSONArray sceneToJson(List<Scene> scenes)
	throws Exception {
		
		// Returns null instead of an empty array for a null or empty list. toJson relies on put
		// then dropping "sceneList" entirely.
		JSONArray jsonArray = null;
		if(scenes != null && scenes.size()>0){
			jsonArray = new JSONArray();
			for (Scene scene : scenes) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sceneIndex", scene.getSceneIndex());
				jsonObject.put("sceneName", scene.getSceneName());
				jsonObject.put("picId", scene.getPicId());
				jsonArray.put(jsonObject);
			}
		}
		return jsonArray;
	}
	
	
	/**解析scenes
	 * @param jsonArray
	 * @return
	 */
	public static List<Scene> parseSceneJson(Context context,JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<Scene> scenes = new ArrayList<Scene>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// sceneIndex and picId are required; only sceneName may be missing or
						// null.
						int sceneIndex = jsonObject.getInt("sceneIndex");
						int picId = jsonObject.getInt("picId");
						String sceneName = null;
						if (!jsonObject.isNull("sceneName")) {
							sceneName = jsonObject.getString("sceneName");
						}
						
						Scene scene = new Scene();
						scene.setSceneIndex(sceneIndex);
						scene.setPicId(picId);
						scene.setSceneName(sceneName);
						scenes.add(scene);
					}
					return scenes;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**把sceneBinds转换为jsonarray
	 * @param sceneBinds
	 * @return 没有绑定时返回null
	 * @throws Exception
	 */
	public static JSONArray sceneBindToJson(List<SceneBind> sceneBinds)
	throws Exception {
		
		// Same null contract as sceneToJson: no bindings means a null result and no
		// "sceneBindList" key in the backup.
		JSONArray jsonArray = null;
		if(sceneBinds != null && sceneBinds.size()>0){
			jsonArray = new JSONArray();
			for (SceneBind sceneBind : sceneBinds) {
				JSONObject jsonObject = new JSONObject();
				// "scenebindIndex", with a lower-case b, must match the key read in
				// parseSceneBindJson.
				jsonObject.put("scenebindIndex", sceneBind.getScenebindIndex());
				jsonObject.put("sceneIndex", sceneBind.getSceneIndex());
				jsonObject.put("deviceIndex", sceneBind.getDeviceIndex());
				jsonObject.put("command", sceneBind.getCommand());
				jsonObject.put("delay", sceneBind.getDelay());
				jsonObject.put("rfid", sceneBind.getRfid());
				jsonObject.put("uid", sceneBind.getUid());
				jsonObject.put("deviceName", sceneBind.getDeviceName());
				jsonArray.put(jsonObject);
			}
		}
		return jsonArray;
	}
	
	
	/**解析sceneBinds
	 * @param jsonArray
	 * @return
	 */
	public static List<SceneBind> parseSceneBindJson(Context context,JSONArray jsonArray) {
		if (jsonArray != null) {
			int jsonLenght = jsonArray.length();
			try {
				if (jsonLenght > 0) {
					List<SceneBind> sceneBinds = new ArrayList<SceneBind>();
					int jsonLenght1 = jsonArray.length();
					for (int i = 0; i < jsonLenght1; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Every field except deviceName is required, including the string fields
						// command and uid.
						int scenebindIndex = jsonObject.getInt("scenebindIndex");
						int sceneIndex = jsonObject.getInt("sceneIndex");
						int deviceIndex = jsonObject.getInt("deviceIndex");
						int delay = jsonObject.getInt("delay");
						int rfid = jsonObject.getInt("rfid");
						String command = jsonObject.getString("command");
						String uid = jsonObject.getString("uid");
						
						String deviceName = null;
						if (!jsonObject.isNull("deviceName")) {
							deviceName = jsonObject.getString("deviceName");
						}
						
						SceneBind sceneBind = new SceneBind();
						sceneBind.setScenebindIndex(scenebindIndex);
						sceneBind.setSceneIndex(sceneIndex);
						sceneBind.setDeviceIndex(deviceIndex);
						sceneBind.setDeviceName(deviceName);
						sceneBind.setDelay(delay);
						sceneBind.setRfid(rfid);
						sceneBind.setCommand(command);
						sceneBind.setUid(uid);

						sceneBinds.add(sceneBind);
					}
					return sceneBinds;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**byte数组转字符串
	 * @param ir
	 * @return
	 */
	private static String irByteArray2String(byte[] ir){
		// An empty array is treated like null, so an empty signal is exported with no "irData" key
		// rather than an empty string. This path uses StringUtil.bytes2HexString, a different
		// helper from the bytesToHexString used in irToJson, while both import paths decode with
		// hexStringToBytes.
		String irStr = null;
		if(ir!=null&&ir.length>0){
			irStr = StringUtil.bytes2HexString(ir);
		}
		return irStr;
	}

	/**字符串转byte[]
	 * @param irStr
	 * @return
	 */
	private static byte[] irString2ByteArray(String irStr){
		// An empty string is treated like null, so hexStringToBytes is called only with non-empty
		// text, and a timing without IR data gets a null array and length 0.
		byte[] ir = null;
		if(irStr!=null&&irStr.length()>0){
			ir = StringUtil.hexStringToBytes(irStr);
		}
		return ir;
	}
}
