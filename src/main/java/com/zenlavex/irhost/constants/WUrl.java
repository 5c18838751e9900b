package com.zenlavex.irhost.constants;

/**
 * All four endpoints share one host, read from the irhost.backup setting.
 */
public class WUrl {
	private final static String HOST = System.getProperty("irhost.backup", "http://backup.example");

	/** 上传数据 **/
	public final static String URL_BACKUP = HOST + "/jsp/backup.jsp";	
	
	/** obtain Backups **/
	public final static String URL_OBTAIN_BACKUPS = HOST + "/jsp/getBackupList.jsp";
	
	/** 删除备份 **/
	public final static String URL_DELETE = HOST + "/jsp/delBackup.jsp";			
	
	/** 恢复备份 **/
	public final static String RECOVERY = HOST + "/jsp/getBackup.jsp";
}
