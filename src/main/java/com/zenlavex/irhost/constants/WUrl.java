package com.zenlavex.irhost.constants;

/**
 * All four endpoints share one host, so moving the host means editing each string.
 */
public class WUrl {
	/** 上传数据 **/
	public final static String URL_BACKUP = "http://backup.example/jsp/backup.jsp";	
	
	/** obtain Backups **/
	public final static String URL_OBTAIN_BACKUPS = "http://backup.example/jsp/getBackupList.jsp";
	
	/** 删除备份 **/
	public final static String URL_DELETE = "http://backup.example/jsp/delBackup.jsp";			
	
	/** 恢复备份 **/
	public final static String RECOVERY = "http://backup.example/jsp/getBackup.jsp";
}
