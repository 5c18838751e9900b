package com.zenlavex.irhost.util;

import java.util.HashMap;
import java.util.Map;

public class TableUtil {

	/**
	 * Returns null for any number outside 1-6.
	 */
	public static String getTableNameByTableNo(int tableNo) {
		Map<Integer, String> tableMap = new HashMap<Integer, String>();
		tableMap.put(1, "version");
		tableMap.put(2, "power");
		tableMap.put(3, "timing");
		tableMap.put(4, "gateway");
		tableMap.put(5, "countdown");
		tableMap.put(6, "device");
		return tableMap.get(tableNo);
	}

	/**
	 * Only four names are mapped here, and they are keyed differently from getTableNameByTableNo.
	 * Any other name gives -1.
	 */
	public static int getTableNoByTableName(String tableName) {
		Map<String, Integer> tableMap = new HashMap<String, Integer>();
		tableMap.put("outletVersion", 1);
		tableMap.put("power", 2);
		tableMap.put("timing", 3);
		tableMap.put("gateway", 4);
		Integer tableNo = tableMap.get(tableName);
		return tableNo == null ? -1 : tableNo;
	}
}
