/*
 * Builds a folder named ir under external storage when it is mounted, or under the app's internal
 * files folder when it is not, and keeps its path in a static field that the path helpers read.
 * saveFile writes bytes into that folder. getFileInfrared reads a file back and passes its bytes
 * to ParseCommand.obtainFileInfrareds. Static helpers also get a file name from a download URL,
 * build a download URL from a file name and device type, and build an air-conditioner command
 * string from fixed byte offsets in one record. initDir must run before the path getters, because
 * nothing else assigns the path.
 */
package com.zenlavex.irhost.infrared;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InfraredHelper {

	/**
	 * Download host, read once when the class loads; the irhost.ircode system property overrides
	 * the built-in default.
	 */
	private static final String IR_CODE_HOST = System.getProperty("irhost.ircode", "http://irhost.example");
	private static final String DIR_NAME = "ir";
	/**
	 * Static, so every instance shares it; it stays null until initDir runs for the first time.
	 */
	private static String PATH_IR;
	private static final String TAG = "InfraredHelper";

	public void initDir(Context context) {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
			
			PATH_IR = new StringBuilder(sdDir).append(File.separator)
					.append(DIR_NAME).toString();
		} else {
			sdDir = context.getFilesDir().getAbsolutePath();
			PATH_IR = new StringBuilder(sdDir).append(File.separator)
					.append(DIR_NAME).toString();
		}

		File dir = new File(PATH_IR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean checkFileExit(String irCode) {
		return false;
	}

	/**
	 * Calls initDir first so that PATH_IR is set and the folder exists. FileOutputStream truncates
	 * an existing file, so the whole array b replaces its contents. An IOException is printed and
	 * not rethrown.
	 */
	public void saveFile(Context context, String fileName,
			byte[] b) {
		initDir(context);
		int len = b.length;
		byte[] buf = new byte[len];
		String inputByte = "";
		for (int i = 0; i < len; i++) {
			inputByte += (Integer.toHexString(
					(int) (b[i] & 0xff))+",");
			buf[i] = b[i];
		}
		try {
			File myFile = new File(PATH_IR, fileName);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myFile);
			
			try {
				fos.write(b);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getDir(Context context) {
		return PATH_IR;

	}

	/**
	 * Joins the folder with the last URL segment and keeps the extension, so a URL ending in
	 * /TV_12.bin gives .../ir/TV_12.bin.
	 */
	public String getPath(Context context, String reqUrl) {
		return new StringBuilder(String.valueOf(PATH_IR)).append(File.separator)
				.append(parseFileName(reqUrl)).toString();
	}
	public String getAllPath(Context context, String fileName) {
		return new StringBuilder(String.valueOf(PATH_IR)).append(File.separator)
				.append(fileName).toString();
	}

	/**
	 * 从url中解释filename
	 * 
	 * @param url
	 * @return
	 */
	public static String parseFileName2(String url) {
		// fileName
		String fileName = null;

		if(url!=null&&url.length()!=0){
			String[] fileNames = url.split("/");

			if(fileNames!=null&&fileNames.length>0){
				//取到url中最后一个/后面的字符串
				int len = fileNames.length;
				fileName = fileNames[len-1];
				if(fileName!=null&&fileName.length()>0){
					// Cuts at the first dot, not the last, so "a.b.bin" becomes "a".
					int index = fileName.indexOf(".");
					if (index >= 0) {
						fileName = fileName.substring(0, index);//去掉.bin
					}
				}
			}
		}

		return fileName;
	}
	/**
	 * 从url中解释filename
	 * 
	 * @param url
	 * @return
	 */
	public static String parseFileName(String url) {
		// fileName
		String fileName = null;

		if(url!=null&&url.length()!=0){
			// Uses the same split as parseFileName2 but keeps the extension. split drops trailing
			// empty pieces, so "x/y/" yields "y".
			String[] fileNames = url.split("/");

			if(fileNames!=null&&fileNames.length>0){
				//取到url中最后一个/后面的字符串
				int len = fileNames.length;
				fileName = fileNames[len-1];
			}
		}

		return fileName;
	}
	/**
	 * 从FileInfraredx.bin文件获取InfraredX.bin的
	 * 
	 * @param context
	 * @return
	 */
	public static List<byte[]> getFileInfrared(Context context, String filename) {
		List<byte[]> irs = new ArrayList<byte[]>();
		InfraredHelper irHelper = new InfraredHelper();
		// 查看sd卡是否存在
		irHelper.initDir(context);
		String dir = irHelper.getDir(context);
		try {
			File file = new File(dir, filename);
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer;
			try {
				// The buffer is sized from available() and filled by one read call. A parse
				// exception is printed, and the empty list made at the start is returned.
				buffer = new byte[fis.available()];
				fis.read(buffer);
			} finally {
				fis.close();
			}
			try {
				irs = ParseCommand.obtainFileInfrareds(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return irs;
	}

	/**
	 * 根据红外编码和设备类型获取对应指令
	 * 
	 * @param ir
	 * @param deviceTyp
	 * @return
	 */
	public static String getCommandByInfrared(byte[] ir, int deviceTyp) {
		String command = null;
		if(ir!=null&&ir.length>0){
			// Only device type 5 has a mapping; other types and empty arrays give null.
			switch (deviceTyp) {
				case 5:
					command = InfraredHelper.getAirCommandByInfrared(ir);
					break;
				default:
					break;
			}
		}

		return command;
	}

	/**
	 * 根据空调红外编码获取对应指令
	 * 
	 * @param ir
	 * @return 指令编号，空调指令格式为2+POWER+MODE+WIND+FANWIND+TEMP如：24150
	 */
	private static String getAirCommandByInfrared(byte[] ir) {
		String command = null;
		// Offsets 18 to 22 are the state bytes that ParseCommand reads in each air record, so at
		// least 23 bytes are needed. Temperature is read third but appended last: power 1, mode 4,
		// temp 25, wind 0, direction 0 gives "2140025".
		if (ir != null && ir.length >= 23) {
			int power = (ir[18] & 0xff);
			int mode = (ir[19] & 0xff);
			int temp = (ir[20] & 0xff);
			int wind = (ir[21] & 0xff);
			int windDir = (ir[22] & 0xff);
			command = "2" + power + mode + wind + windDir + temp;
		}

		return command;
	}

	/**
	 * 获取下载红外码的请求地址，电视码文件名格式为TV_XXX.bin
	 * 
	 * @param fileName
	 * @param deviceType
	 * @return
	 */
	public static String getLoadIrURLByFileName(String fileName, int deviceType) {
		if (fileName != null && fileName.length() > 0) {
			if (deviceType == 5) {
				return IR_CODE_HOST + "/irCode/" + fileName;

			} else if (deviceType == 6) {
				// Matches "TV_" anywhere in the name and adds the prefix only when it is absent,
				// so "123.bin" becomes .../irCode/tv/TV_123.bin.
				if (fileName.indexOf("TV_") >= 0) {
					return IR_CODE_HOST + "/irCode/tv/" + fileName;
				} else {
					return IR_CODE_HOST + "/irCode/tv/TV_" + fileName;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
