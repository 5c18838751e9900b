/*
 * Empties the infrared data directory: once InfraredHelper has created and resolved its path, a
 * plain file there is deleted, and for a directory each direct entry is deleted.
 */
package com.zenlavex.irhost.json;

import android.content.Context;

import com.zenlavex.irhost.infrared.InfraredHelper;

import java.io.File;

public class FileHelper {

	public static void deleteAllInfraredFild(Context mContext) throws Exception{
		InfraredHelper helper = new InfraredHelper();
		helper.initDir(mContext);
		String str = helper.getDir(mContext);
		File all = new File(str);
		if(all.isFile()){
			all.delete();
		}else if(all.isDirectory()){
			File[] fs = all.listFiles();
			for (File file : fs) {
				file.delete();
			}
		}
	}
	
}
