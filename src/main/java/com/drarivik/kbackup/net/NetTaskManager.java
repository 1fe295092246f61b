/*
 * Starts and cancels chunked downloads of files named by a hash, keeping a table that maps each
 * hash to the id of its download task. startDownload first asks the server, through
 * fetchChunkUrls, for the file's chunk list. It then either resumes the task already stored for
 * that hash, or builds a new TaskInfo from the chunks and records the new id. cancelTasks uses the
 * same table to cancel tasks by hash, while TaskCallback removes entries when a task reports code
 * 4 or 8.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.database.NetTransferFileDao;
import com.drarivik.kbackup.net.d.task.BlockInfo;
import com.drarivik.kbackup.net.d.task.TaskInfo;
import com.drarivik.kbackup.net.d.task.TaskManager;
import com.drarivik.kbackup.net.d.task.TransferHelper;
import com.drarivik.kbackup.net.d.task.TransferManager;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.request.StatusListener;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NetTaskManager {

	////////////////////////////////////////////////////////////////////////
	// -------constant--------//

	private final int maxChunkSize = 8 * 1024 * 1024; // 8M

	private final int bufferSize = 4096;

	// Urls.
	private static final String restoreUrl = HttpClient2.BASE_URL
			+ "/app/restore";
	private static final String downloadUrl = HttpClient2.BASE_URL
			+ "/app/download";
	private static final String backupUrl = HttpClient2.BASE_URL + "/app/backup";
	private static final String uploadRequestUrl = HttpClient2.BASE_URL
			+ "/app/upload/request";
	private static final String uploadCompleteUrl = HttpClient2.BASE_URL
			+ "/app/upload/complete";

	////////////////////////////////////////////////////////////////////////
	// -------data--------

	private UserInfo account = null;
	private HttpClient2 httpClient = null;
	private Context context = null;
	/**
	 * Read by TaskCallback through its owner to remove table entries.
	 */
	NetTransferFileDao taskStore = null;

	TransferManager uploadQueue = null;
	TransferController downloadQueue = null;
	TransferHelper taskList = new TransferHelper(); // for callback

	////////////////////////////////////////////////////////////////////////
	// -------methods--------//

	public NetTaskManager(Context context) {
		this.context = context;

		this.httpClient = new HttpClient2();
		this.account = UserInfo.getInstance(this.context);
		this.taskStore = new NetTransferFileDao(this.context);

		uploadQueue = new TransferManager(this.context, 1002);
		downloadQueue = new TaskManager(this.context, 2002);
	}

	/**
	 * Hashes with no stored task (-1) are skipped, and this method leaves the table entries of
	 * cancelled tasks in place.
	 */
	public void cancelTasks(List<String> ary) {
		if (ary == null)
			return;

		for (String file : ary) {
			int task = taskStore.findTaskIdByKey(file);
			if (task != -1)
				downloadQueue.cancelTask(task);
		}
	}

	/**
	 * Always returns 0; results reach the caller only through the listener. A zero size, which
	 * covers every failed fetch as well as an empty chunk list, is reported at once as a status
	 * plus count 0 without creating a task. The chunk list is fetched on every call, even when a
	 * stored task is then resumed.
	 */
	public int startDownload(String filemd5, String localdst, StatusListener listener) {
		List<BackupTaskInfo> blockSchedule = new ArrayList<BackupTaskInfo>();
		long fileSize = fetchChunkUrls(filemd5, blockSchedule);

		if (fileSize == 0) {
			listener.onStatus(filemd5);
			listener.onCount(filemd5, 0);
			return 0;
		}

		TaskCallback callback = new TaskCallback(this, filemd5, listener, localdst);

		// A stored id means an earlier call created a task for this hash, so that task is
		// restarted with the new callback instead of building a second one.
		int task = taskStore.findTaskIdByKey(filemd5);
		if (task != -1) {
			downloadQueue.startTaskWithListener(task, callback);
			return 0;
		}

		// Blocks come from the chunk list. For example, chunks at offsets 0 and 8388608 with sizes
		// 8388608 and 1000 give two BlockInfo entries with one URL each and a fileSize of 8389608.
		TaskInfo info = (TaskInfo) downloadQueue.getSession();
		info.fileSize = fileSize;
		info.fileMd5 = filemd5;
		info.fileSrc = localdst;
		info.algorType = 1;

		for (BackupTaskInfo section : blockSchedule) {
			BlockInfo block = new BlockInfo();
			block.offset = section.getTimestamp();
			block.size = section.getSize();
			block.urls = section.getFiles();
			info.blocks.add(block);
		}
		task = downloadQueue.startSession(info, callback);
		// Storing the id under the hash lets a later call with the same hash resume this task, and
		// lets cancelTasks find it.
		taskStore.insertTaskEntry(task, filemd5);
		return 0;
	}

	/**
	 * Returns the summed size of the chunks listed for the single hash and fills blockSchedule. It
	 * returns 0 when no client exists, the post result is not 200, the body is empty, or error is
	 * nonzero. A JSON failure partway through keeps the chunks already added and returns their
	 * partial sum.
	 */
	private long fetchChunkUrls(String filesha1,
			List<BackupTaskInfo> blockSchedule) {
		long fileSize = 0;
		try {
			if (this.httpClient == null)
				return fileSize;

			String token = account.getToken();
			String deviceUuid = DeviceUtils
					.getDeviceUuid(this.context);
			String deviceName = account.getAccountName();
			String timestamp = Long.toString(System.currentTimeMillis());

			// list
			JSONArray shas = new JSONArray();
			try {
				shas.put(0, filesha1);
			} catch (Exception e) {
			}
			String shaList = shas.toString();

			List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
			values.add(new BasicNameValuePair("list", shaList));
			values.add(new BasicNameValuePair("user", deviceName));
			values.add(new BasicNameValuePair("token", token));
			values.add(new BasicNameValuePair("uuid", deviceUuid));
			values.add(new BasicNameValuePair("cnl", "1"));
			values.add(new BasicNameValuePair("tstamp", timestamp));
			// vc is the checksum of list, user, token, uuid, a constant and tstamp concatenated in
			// that order, matching the posted values.
			String key = shaList + deviceName + token + deviceUuid
					+ "<APP_SECRET>" + timestamp;
			long verCheck = DeviceUtils.checksum(key
					.getBytes());
			values.add(new BasicNameValuePair("vc", Long.toString(verCheck)));

			HttpResponse2 response = new HttpResponse2();
			int result = httpClient.postForm(downloadUrl, values,
					response);
			if (result != 200)
				return fileSize;

			byte[] buffer = response.getBody();
			if (buffer == null || buffer.length <= 0)
				return fileSize;

			String content = DeviceUtils.decodeString(
					buffer, "UTF-8");
			try {
				JSONObject json = new JSONObject(content);
				int error = json.getInt("error");
				if (error != 0)
					return fileSize;
				JSONArray data = json.getJSONArray("data");
				// Only the first data entry is read, matching the one-hash request.
				JSONObject file = (JSONObject) data.get(0);
				JSONArray lines = file.getJSONArray("url");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject line = (JSONObject) lines.get(i);
					BackupTaskInfo section = new BackupTaskInfo();
					// The chunk offset is stored in the timestamp field, which startDownload reads
					// back as the block offset.
					section.setTimestamp(line.getLong("offset"));
					section.setFiles(new String[] { line.getString("url") });
					section.setSize(line.getLong("size"));
					section.setName(line.getString("sha"));
					blockSchedule.add(section);
					fileSize += section.getSize();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fileSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

}
