/*
 * For each cloud message that has an icon URL, downloads the bytes through the owning
 * CloudCardManager. When bytes arrive, saves them under the file name taken from that URL, keyed
 * by the message's position id and policy id.
 */
package com.drarivik.kbackup.backup;

import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.activity.helper.CardPathManager;
import com.drarivik.kbackup.model.CloudMsgInfo;

/**
 * 云端消息的回调类：下载并保存消息图标
 * */
final class CloudIconListener implements CloudMsgListener {

	final CloudCardManager owner;

	CloudIconListener(CloudCardManager owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(CloudMsgInfo info) {

		// A message with an empty icon URL, or one whose download returns null, is dropped without
		// logging or saving anything.
		if (TextUtils.isEmpty(info.getIcon())) {
			return;
		}
		byte[] bs = owner.downloadData(info.getIcon());

		if (null == bs) {
			return;
		}

		KLog.info(KLogFeature.scan, "icon has images,posid:" + info.getPosId());

		// 图片已经下载到本地
		String iconName = CardPathManager.getFileNameFromUrl(info.getIcon());

		owner.saveImage(info.getPosId(), info.getPolicyId(),
				iconName, bs);
	}
}
