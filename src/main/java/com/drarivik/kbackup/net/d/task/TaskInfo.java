/*
 * Describes one file to fetch as a transfer session: the expected MD5, the local destination path,
 * size, key and algorithm type, naming fields kept as task extras, and the byte ranges to fetch.
 * toString prints the transfer fields and blocks but leaves out name, type and extension.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.kbackup.net.transfer2.TransferSession;

import java.util.ArrayList;
import java.util.List;

public final class TaskInfo extends TransferSession {
	public String fileMd5 = "";
	public String fileSrc = "";
	public long fileSize = 0;
	public String secKey = "";
	public int algorType = 0;
	public String fileName = "";
	public String fileType = "";
	public String fileExt = "";
	public List<BlockInfo> blocks = new ArrayList<BlockInfo>();
	
	public TaskInfo() {
		
	}
	
	@Override
	public final String toString(){
		StringBuilder ret = new StringBuilder();
		ret.append("{");
		ret.append("fileMd5=" + fileMd5 + ",");		
		ret.append("fileSrc=" + fileSrc + ",");
		ret.append("fileSize=" + fileSize  + ",");
		ret.append("secKey=" + secKey + ",");
		ret.append("algorType=" + algorType + ",");
		ret.append("blocks=" + blocks.toString());		
		ret.append("}");
		return ret.toString();
	}
}
