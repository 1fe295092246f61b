/*
 * Drives cloud storage of videos and their thumbnails for the signed-in account through a
 * process-wide singleton. Listing goes through a FileTransferClient built in the constructor.
 * Uploads, downloads and deletes go through a CloudFileTransfer that ensureClient builds lazily
 * around a CredentialProvider. Category 2021 holds videos and 2022 holds thumbnails, with folders
 * "video" and "video-thumbnail". Most methods return -100100 for missing input before any
 * transfer.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.backup.FileTransferClient;
import com.drarivik.kbackup.backup.VideoDbItem;
import com.drarivik.kbackup.openapi.CloudFileTransfer;
import com.drarivik.kbackup.openapi.DefaultEntry;
import com.drarivik.kbackup.openapi.Entry;
import com.drarivik.kbackup.openapi.LocalFileInfo;
import com.drarivik.kbackup.openapi.Progress;
import com.drarivik.kbackup.openapi.Ranker;
import com.drarivik.kbackup.openapi.RecordHelper;
import com.drarivik.kbackup.openapi.Scorer;
import com.drarivik.kbackup.openapi.TransferEntry;
import com.drarivik.kbackup.util.ErrorCodeMapper;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.bean.ChunkGroup;
import com.drarivik.kbackup.net.bean.FileChunk;
import com.drarivik.kbackup.net.bean.SizedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoCloudManager {
	private Map<String, Integer> indexMap;
    private FileTransferClient fileStore;
    private CloudFileTransfer syncClient;
	/**
	 * Package-private because CredentialProvider reads it to reach UserInfo.
	 */
	Context context = null;
	
	private CredentialProvider credentials;
	
	private static VideoCloudManager instance;

	/**
	 * The user name and token are copied into the file store only here and in fetchVideoList, so a
	 * later login is picked up at the next listing.
	 */
	private VideoCloudManager(Context context){
		this.context = context;
		this.indexMap = new HashMap<String, Integer>();
		this.fileStore = new FileTransferClient(context);
		this.fileStore.setUserName(UserInfo.getInstance(context).getAccountName());
		this.fileStore.setToken(UserInfo.getInstance(context).getToken());
		
		this.fileStore.setChannel("1");
		this.fileStore.setSignKey("YOUR_SIGN_KEY");
		
	}
	
	/**
	 * Rebuilds the credentials and the transfer client when there are none or the token is empty.
	 * CredentialProvider reads the token live, so a sign-in after an empty token causes a rebuild
	 * on the next call.
	 */
	private void ensureClient() {
		if (credentials == null || TextUtils.isEmpty(credentials.getPath())) {
			credentials = new CredentialProvider(this, (byte) 0);
			syncClient = new CloudFileTransfer(context, credentials);
		}
	}
	
	/**
	 * Clearing the credentials makes the next ensureClient build a new transfer client.
	 */
	public final void resetClient() {
		credentials = null;
	}
	
	/**
	 * Only the first caller's context is kept.
	 */
	public static synchronized VideoCloudManager getInstance(Context context){
		if(null == instance){
			instance = new VideoCloudManager(context);
		}
		return instance;
	}
	
	
	/**
	 * Stops the transfer client's uploads and downloads only if ensureClient has run at least
	 * once, then resets the file store.
	 */
	public final void release(){
		if(null != syncClient){
			syncClient.stopUploads();
			syncClient.stopDownloads();
		}
		
		if(null != fileStore){
			fileStore.reset();
		}
	}
	
	public final void flush(){
		if(null != fileStore){
			fileStore.cancelAll();
		}
	}
	
	/**
	 * Requires an item with a non-empty path. The cloud unique key is sent in the mime-type field
	 * and the item's fields go along as extras; the return value is the transfer client's result.
	 */
	public final int uploadVideo(VideoDbItem item,Progress progress){
		ensureClient();
		
		if(null == item || TextUtils.isEmpty(item.getPath())){
			return -100100;
		}
		
		TransferEntry entry = new LocalFileInfo();
		entry.setHash(item.getMd5());
		entry.setTag(item.getTag());
		entry.setMimeType(item.getCloudUniqueKey());
		entry.setSource(item.getPath());
		entry.setDisplayName(item.getCloudName());
		entry.setSize(item.getSize());
		entry.setPath("video");
		entry.setExtras(VideoDbItem.toMap(item));
		
		return syncClient.uploadFile(2021L, entry, progress);
	}
	
	/**
	 * Despite the name, this downloads the video described by the item into saveDir, passing the
	 * ranker through.
	 */
	public final int uploadVideoFile(VideoDbItem item,String saveDir,Ranker ranker){
		ensureClient();
		
		if(null == item || TextUtils.isEmpty(item.getPath())){
			return -100100;
		}
		
		Entry entry = new DefaultEntry();
		entry.setHash(item.getMd5());
		entry.setTag(item.getTag());
		entry.setMimeType(item.getCloudUniqueKey());
		entry.setDisplayName(PathUtils.getFileName(item.getPath()));
		entry.setSize(item.getSize());
		entry.setPath("video");
		
		return syncClient.downloadFile(2021L, entry, saveDir, ranker);
	}
	
	public final int uploadThumbnail(VideoDbItem item,Progress progress){
		ensureClient();
		
		if(null == item){
			return -100100;
		}
		
		// The thumbnail's local file must be prepared first; on failure the method logs and
		// returns -100100 without uploading.
		if(!item.prepareLocalFile()){
			KLog.error(KLogFeature.backup, "Create thumbnail file failed");
			return -100100;
		}
		
		// A missing token is computed from the local file's hash and saved on the item, so later
		// calls reuse it.
		if(TextUtils.isEmpty(item.getUniqueToken())){
			item.setUniqueToken(RecordHelper.getFileHash(new File(item.getLocalPath())));
		}
		
		TransferEntry entry = new LocalFileInfo();
		entry.setSource(item.getLocalPath());
		entry.setHash(item.getUniqueToken());
		entry.setMimeType(item.getCloudFileName());
		entry.setDisplayName(item.getCloudFileName());
		entry.setPath("video-thumbnail");
		
		return syncClient.uploadFile(2022L, entry, progress);
	}
	
	/**
	 * Downloads the thumbnail into the directory containing its thumbnail path, with no ranker.
	 */
	public final int uploadVideoThumbnail(Video item){
		ensureClient();
		
		if(null == item || TextUtils.isEmpty(item.getThumbnailPath())){
			return -100100;
		}
		
		Entry entry = new LocalFileInfo();
		entry.setHash(item.getThumbnailMd5());
		entry.setMimeType(item.getThumbnailName());
		entry.setDisplayName(item.getThumbnailName());
		entry.setPath("video-thumbnail");
		File file = new File(item.getThumbnailPath());
		
		return syncClient.downloadFile(2022L, entry, file.getParentFile().getAbsolutePath(), null);
	}
	
	/**
	 * Deletes the given videos, then their thumbnails only when the video delete returned 0. The
	 * return value is the video delete's code alone; a thumbnail failure is only logged.
	 */
	public final int deleteVideos(List<Video> items,Scorer scorer){
		ensureClient();
		
		if(null == items || items.size() == 0){
			return -100100;
		}
		
		List<Entry> videoEntryList = new ArrayList<Entry>();
		List<Entry> thumbnailEntryList = new ArrayList<Entry>();
		
		for(Video item : items){
			Entry videoEntry = new DefaultEntry();
			videoEntry.setDisplayName(item.getName());
			videoEntry.setMimeType(item.getCloudKey());
			videoEntry.setHash(item.getMd5());
			videoEntry.setSize(item.getSize());
			
			videoEntryList.add(videoEntry);
			
			// A missing thumbnail hash is computed from the local thumbnail file and stored on the
			// item before the delete request is built.
			if(TextUtils.isEmpty(item.getThumbnailMd5())){
				item.setThumbnailMd5(RecordHelper.getFileHash(new File(item.getThumbnailPath())));
			}
			
			Entry thumbnailEntry = new DefaultEntry();
			thumbnailEntry.setDisplayName(item.getThumbnailName());
			thumbnailEntry.setMimeType(item.getThumbnailName());
			thumbnailEntry.setHash(item.getThumbnailMd5());
			
			thumbnailEntryList.add(thumbnailEntry);
		}
		
		int retCode = syncClient.deleteFiles(2021L, videoEntryList, scorer);
		
		if(retCode == 0){
			int res = syncClient.deleteFiles(2022L, thumbnailEntryList, scorer);
			if(res != 0){
				KLog.error(KLogFeature.delete, "云端视频删除成功,缩略图删除失败 retCode:" + res);
			}
		}else{
			KLog.error(KLogFeature.delete, "云端视频删除失败 retCode:" + retCode);
		}
		
		return retCode;
	}
	
	/**
	 * Returns -1 when the sync fails, otherwise the total size from the result. Items parsed from
	 * each entry's JSON, and an item marked deleted for each entry deleted in the cloud, are
	 * appended to list. Other entries without JSON, or whose JSON does not parse, are skipped.
	 */
	public final long fetchVideoList(long version,List<VideoDbItem> list){
		long rankSize = -1;
		
		ChunkGroup results = new ChunkGroup();
		RangedRequest<SizedItem> request = new RangedRequest<SizedItem>((byte) 0);
		request.setResult(new SizedItem(String.valueOf(2021L), version));
		// The user name and token are refreshed from UserInfo so a listing after a new sign-in
		// uses the current account.
		this.fileStore.setUserName(UserInfo.getInstance(context).getAccountName());
		this.fileStore.setToken(UserInfo.getInstance(context).getToken());
		
		// The sync's network code is normalized first; only a mapped 0 counts as success and fills
		// the list.
		if(ErrorCodeMapper.convertNetworkErrorCode(this.fileStore.syncFileAndDesc(request, results)) == 0){
			rankSize = results.getTotalSize();
			
			List<FileChunk> chunks = results.getChunks();
			if(null != chunks){
				for(FileChunk chunk : chunks){
					// state 1 marks an entry deleted in the cloud
					if(chunk.getState() == 1){
						VideoDbItem item = new VideoDbItem();
						item.setCloudUniqueKey(chunk.getFileName());
						item.setCloudDeleted(true);
						list.add(item);
					}else{
						// Each live entry's item JSON comes from the chunk's upload-URL field. The
						// cloud key, version, md5 and size then come from the chunk's name,
						// offset, file path and length, overriding what the JSON held.
						if(chunk.getUploadUrl() != null){
							VideoDbItem item = VideoDbItem.fromJson(chunk.getUploadUrl());
							if(item != null){
								item.setCloudUniqueKey(chunk.getFileName());
								item.setCloudDeleted(chunk.getState() == 1);
								item.setCloudVersion(chunk.getOffset());
								item.setMd5(chunk.getFilePath());
								item.setSize(chunk.getLength());
								list.add(item);
							}
						}
					}
				}
			}
		}
		
		return rankSize;
	}
}
