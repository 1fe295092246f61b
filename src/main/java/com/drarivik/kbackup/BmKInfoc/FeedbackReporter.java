/*
 * Prepares a feedback submission with device and app details and hands it to ReportTask, which
 * uploads it with logs and images. submit copies the fields filled by setFeedback into the extras
 * map. ReportTask later reads extras, contact, imagePaths and hasLog from this object on the
 * worker thread and uses deleteRecursively to clear its temporary folders. setFeedback has to run
 * before submit, since submit only copies the current field values.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.ExecutorFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shared instance. setFeedback captures the feedback fields. submit copies them into extras and
 * queues a ReportTask on one worker thread.
 */
public final class FeedbackReporter {

	public static FeedbackReporter instance = new FeedbackReporter();
	
	/**
	 * Insertion-ordered, so keys are posted in the order submit adds them. It is never cleared, so
	 * a key added by an earlier submit stays when a later submit skips it.
	 */
	LinkedHashMap<String, String> extras = new LinkedHashMap<String, String>();
	private ThreadPoolExecutor executor = null;
	private Context context = null;
	private DeviceInfo settings = DeviceInfo.getInstance();

	private int appId = 10;
	private int channel = 0;
	private String type = "";
	private String model = "";
	private String sysVersion = "";
	private String uuid = "";
	private String version = "";
	String contact = "";
	private String sysLang = "";
	private String content = "";
	String hasLog = "no";

	List<String> imagePaths;
	/** 是否有图片，yes/no*/
	private String haveImage = "no";
	/** 图片数量*/
	private String imageNum = "0";
	
	private FeedbackType category;

	private String androidId = "";
	// 提交反馈的入口
	private String entryFrom = "";
	
	private FeedbackReporter() {
		context = KBackupApplication.mContext;
	}

	public static FeedbackReporter getInstance() {
		return instance;
	}

	/**
	 * model ends up holding the account display name, or the device name from the config
	 * DeviceInfo when that name is empty.
	 */
	public void setFeedback(final String content, final String contact, final List<String> imagePaths, FeedbackType feedbackType, String from){
		this.imagePaths = imagePaths;
		this.channel = 0;
		this.type = "feedback";

        String name = BackupEngineClient.getInstance().getUserDisplayName();

        if (TextUtils.isEmpty(name)) {
            com.drarivik.kbackup.config.DeviceInfo deviceInfo = new com.drarivik.kbackup.config.DeviceInfo(context);
            name = deviceInfo.getDeviceName();
        }

        this.model = name;

		this.sysVersion = Build.VERSION.RELEASE; //系统版本

		this.uuid = ChannelUtils.getUuid(context);

		this.version = ChannelUtils.getVersion(context); //版本号

		this.contact = contact;

		this.sysLang = Locale.getDefault().getLanguage();

		this.content = content;
		
        // The image fields change only for a non-empty list: three paths give haveimage=yes and
        // image_num=3, while a null or empty list leaves them as they were.
        if ((imagePaths != null) && (imagePaths.size() > 0)) {
            haveImage = "yes";
            imageNum = imagePaths.size() + "";
        }

        // 设置反馈类型
        category = feedbackType;

        // 设置入口来源
        if (!TextUtils.isEmpty(from)) {
            // An empty from keeps the previous entry source.
            this.entryFrom = from;
        }

        // 获取Android id
        this.androidId = ChannelUtils.getAndroidId(context);
	}
	
	/**
	 * callback is passed on to ReportTask, which calls it from the worker thread.
	 */
	public void submit(FeedbackCallback callback) {
		extras.put("app_id", appId+"");
		extras.put("chanel", this.channel + "");
		extras.put("type", type);
		extras.put("model", this.model);
		extras.put("sysversion", this.sysVersion); //系统版本
		extras.put("uuid", this.uuid);
		extras.put("version", this.version);
		extras.put("syslang", this.sysLang);
		extras.put("content", this.content);
		extras.put("contact", this.contact);

        extras.put("haveimage", this.haveImage);
        extras.put("image_num", this.imageNum);
		
		// The single-thread executor is made once and reused, so reports upload in the order they
		// were submitted.
		if (this.executor == null) {
			this.executor = (ThreadPoolExecutor) ExecutorFactory.newSingleThreadExecutor();
		}
		// auto_category is added only when a feedback type was given.
		if (category != null) {
            extras.put("auto_category", category.id + "");
        }
		if (!TextUtils.isEmpty(entryFrom)) {
		    extras.put("entry_from", this.entryFrom);
		}
		extras.put("android_id", this.androidId);
		this.executor.submit(new ReportTask(this, callback));
	}

    // 删除该文件夹下所有的文件
    boolean deleteRecursively(File dir) {
        // Returns false for a missing path or a plain file. Files are deleted and subfolders are
        // handled by recursion; the first failure stops the loop and the folder itself is then
        // kept, so true means the whole tree, dir included, is gone.
        if (!dir.exists())
        {
            return false;
        }
        if (!dir.isDirectory())
        {
            return false;
        }

        boolean bSuccess = true;
        File[] files;
        int i;
        File child;
        files = dir.listFiles();
        i = 0;
        for (;i < files.length;i++) {
            child = files[i];
            if (child.isFile()) {
                if (child.exists()) {
                    bSuccess = child.delete();
                } else{
                    bSuccess = false;
                }
                if(bSuccess == false)
                    break;
            } else {
                bSuccess = deleteRecursively(child);
                if(bSuccess == false)
                    break;
            }
        }

        // dir is deleted only after every child succeeded, since File.delete cannot remove a
        // non-empty folder.
        if (bSuccess && dir.delete()) {
            return true;
        }
        return false;
    }
}
