package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.ZipUtils;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.SmsItem;
import com.drarivik.kbackup.database.MmsPartDao;
import com.drarivik.kbackup.database.MmsTable;
import com.drarivik.kbackup.database.SmsDao;
import com.drarivik.kbackup.define.BackupPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stores, provider addresses and the attachment files shared by the SMS/MMS task. An MMS
 * record's attachments travel as one zip per record (entries named by part key), kept at
 * getAttachmentPath(record key) and unpacked into the directory of the same name on restore.
 */
public abstract class BaseBackupTask {
	protected Context context;

	protected SmsDao smsStore;

	protected MmsTable mmsStore;

	protected MmsPartDao attachmentStore;

	protected final Uri smsUri = Uri.parse("content://sms");

	/** The authority of this uri names the provider that takes the batched inserts. */
	protected final Uri smsBatchUri = Uri.parse("content://sms");

	protected final Uri mmsUri = Uri.parse("content://mms");

	protected final Uri mmsPartUri = Uri.parse("content://mms/part");

	public abstract void setCallback(IEngineService callback);

	/**
	 * The zip of a record's attachments.
	 */
	protected static String getAttachmentPath(String key) {
		return BackupPaths.mmsDir + "/" + key + ".zip";
	}

	private static String getAttachmentDir(String key) {
		return BackupPaths.mmsDir + "/" + key;
	}

	/**
	 * The key of a part: the md5 of its record's key and the fields that the cloud keeps of it,
	 * so a part gets the same key when scanned and when read back from the cloud.
	 */
	protected static String computeEntryKey(MediaEntry entry) {
		return Md5Utils.md5Hex(entry.getPduKey() + entry.getPath() + entry.getOwner()
				+ entry.getMode() + entry.getTime() + entry.getSizeText() + entry.getMime()
				+ entry.getHash() + entry.getThumb());
	}

	/**
	 * Unpacks a downloaded attachment zip into the directory of the record.
	 */
	protected static void extractAttachments(String zipPath, String key) {
		String dir = getAttachmentDir(key);
		new File(dir).mkdirs();
		try {
			ZipUtils.unzip(zipPath, dir);
		} catch (Exception ex) {
			KLog.error(KLogFeature.scan, "彩信附件解压失败, 异常信息:" + ex.getMessage());
		}
	}

	/**
	 * Thread id to the address of its conversation, for drafts that carry no address.
	 */
	protected Map<Integer, String> loadThreadAddresses() {
		Map<Integer, String> addresses = new HashMap<Integer, String>();
		Map<String, String> canonical = new HashMap<String, String>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse("content://mms-sms/canonical-addresses"),
					new String[] { "_id", "address" }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				canonical.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception ex) {
			KLog.error(KLogFeature.scan, "获取会话地址异常, 异常信息:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		cursor = null;
		try {
			cursor = resolver.query(Uri.parse("content://mms-sms/conversations?simple=true"),
					new String[] { "_id", "recipient_ids" }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String ids = cursor.getString(1);
				if (ids == null) {
					continue;
				}
				StringBuilder address = new StringBuilder();
				for (String id : ids.trim().split(" ")) {
					String value = canonical.get(id);
					if (value == null) {
						continue;
					}
					if (address.length() > 0) {
						address.append(';');
					}
					address.append(value);
				}
				addresses.put(cursor.getInt(0), address.toString());
			}
		} catch (Exception ex) {
			KLog.error(KLogFeature.scan, "获取会话列表异常, 异常信息:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return addresses;
	}

	/**
	 * Number of rows in the system SMS provider.
	 */
	protected int countExistingSms() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(smsUri, new String[] { "_id" }, null,
					null, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception ex) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Packs the file-backed parts of a scanned MMS into its attachment zip and records the zip's
	 * length as the attachment size (0 when the message has no file part). A zip made by an
	 * earlier scan is kept.
	 */
	protected void scanPartsDone(MediaRecord record, String key) {
		File zip = new File(getAttachmentPath(key));
		if (zip.exists() && zip.length() > 0) {
			record.setTimestamp(zip.length());
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		int count = 0;
		byte[] buffer = new byte[8192];
		ZipOutputStream out = null;
		try {
			for (MediaEntry part : record.getItems()) {
				String partId = part.getNote();
				if (partId == null || partId.isEmpty()) {
					continue;
				}
				InputStream in = null;
				try {
					in = resolver.openInputStream(Uri.parse("content://mms/part/" + partId));
					if (in == null) {
						continue;
					}
					if (out == null) {
						out = new ZipOutputStream(new FileOutputStream(zip));
					}
					out.putNextEntry(new ZipEntry(part.getKey()));
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.closeEntry();
					count++;
				} catch (java.io.FileNotFoundException ex) {
					// A part with no data file (plain text, smil) travels in the record itself.
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (Exception ex) {
			KLog.error(KLogFeature.scan, "打包彩信附件异常, 异常信息:" + ex.getMessage());
			count = 0;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					count = 0;
				}
			}
		}
		if (count == 0) {
			zip.delete();
			record.setTimestamp(0L);
		} else {
			record.setTimestamp(zip.length());
		}
	}

	/**
	 * Writes one MMS back into the system provider: the message, its addresses and its parts,
	 * with the data of file parts taken from the unpacked attachment directory.
	 */
	protected boolean restoreMms(MediaRecord record) {
		ContentResolver resolver = context.getContentResolver();
		try {
			ContentValues values = new ContentValues();
			putValue(values, "msg_box", record.getName());
			putValue(values, "read", record.getPath());
			putValue(values, "sub", record.getOwner());
			putValue(values, "ct_l", record.getMode());
			putValue(values, "ct_t", record.getTime());
			putValue(values, "m_cls", record.getNote());
			putValue(values, "m_id", record.getMime());
			putValue(values, "retr_txt", record.getHash());
			putValue(values, "resp_txt", record.getThumb());
			putValue(values, "tr_id", record.getTag());
			putValue(values, "ct_cls", record.getNote());
			putValue(values, "d_rpt", record.getLabel());
			putValue(values, "m_type", record.getAuthor());
			putValue(values, "v", record.getSource());
			putValue(values, "pri", record.getTarget());
			putValue(values, "rr", record.getFormat());
			putValue(values, "read_status", record.getEncoding());
			putValue(values, "rpt_a", record.getChecksum());
			putValue(values, "retr_st", record.getRegion());
			putValue(values, "st", record.getLocale());
			putValue(values, "date", record.getDevice());
			putValue(values, "d_tm", record.getModel());
			putValue(values, "exp", record.getOs());
			putValue(values, "m_size", record.getCarrier());
			putValue(values, "sub_cs", record.getLanguage());
			putValue(values, "retr_txt_cs", record.getCodec());
			// An inbox message belongs to the sender's thread, any other to the recipient's.
			String from = record.getTitle();
			String to = record.getKeywords();
			String peer = "1".equals(record.getName()) ? from : to;
			if (peer == null || peer.isEmpty()) {
				peer = "1".equals(record.getName()) ? to : from;
			}
			if (peer != null && !peer.isEmpty()) {
				Set<String> recipients = new HashSet<String>();
				recipients.add(peer);
				values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, recipients));
			}
			Uri uri = resolver.insert(mmsUri, values);
			if (uri == null) {
				return false;
			}
			String id = uri.getLastPathSegment();
			Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
			if (from != null && !from.isEmpty()) {
				ContentValues addr = new ContentValues();
				addr.put("address", from);
				putValue(addr, "type", record.getCategory());
				putValue(addr, "charset", record.getComment());
				resolver.insert(addrUri, addr);
			}
			if (to != null && !to.isEmpty()) {
				ContentValues addr = new ContentValues();
				addr.put("address", to);
				putValue(addr, "type", record.getRevision());
				putValue(addr, "charset", record.getUuid());
				resolver.insert(addrUri, addr);
			}
			Uri partsUri = Uri.parse("content://mms/" + id + "/part");
			String dir = getAttachmentDir(record.getKey());
			for (MediaEntry part : record.getItems()) {
				ContentValues partValues = new ContentValues();
				putValue(partValues, "chset", part.getPath());
				putValue(partValues, "cd", part.getOwner());
				putValue(partValues, "cid", part.getMode());
				putValue(partValues, "cl", part.getTime());
				putValue(partValues, "ct", part.getSizeText());
				putValue(partValues, "fn", part.getMime());
				putValue(partValues, "name", part.getHash());
				putValue(partValues, "text", part.getThumb());
				Uri partUri = resolver.insert(partsUri, partValues);
				File data = new File(dir, part.getKey());
				if (partUri == null || !data.exists()) {
					continue;
				}
				InputStream in = new FileInputStream(data);
				OutputStream out = resolver.openOutputStream(partUri);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
			return true;
		} catch (Exception ex) {
			KLog.error(KLogFeature.restore, "彩信恢复异常, 异常信息:" + ex.getMessage());
			return false;
		}
	}

	private static void putValue(ContentValues values, String column, String value) {
		if (value != null && !value.isEmpty()) {
			values.put(column, value);
		}
	}

	/**
	 * The stored SMS of a location as one item per conversation (location and number): the ids
	 * are the message keys, and the item shows the contact's name (body), the latest message
	 * (address), its date and the contact photo (thread id), as the detail list reads them.
	 */
	protected Map<String, SmsItem> loadSmsItems(int from, boolean contained) {
		List<FileEntry> messages = smsStore.listByLocation(from, contained);
		Map<String, String> keys = new HashMap<String, String>();
		Map<String, SmsItem> items = new HashMap<String, SmsItem>();
		for (FileEntry message : messages) {
			String address = message.getAddress() == null ? "" : message.getAddress();
			String minMatch = PhoneNumberUtils.toCallerIDMinMatch(address);
			long date = NumberUtils.parseLong(message.getDate());
			String unikey = message.getState() + (minMatch == null ? address : minMatch);
			SmsItem item = items.get(keys.get(unikey));
			if (item != null) {
				item.addId(message.getKey());
				if (item.getDate() < date) {
					item.setDate(date);
					item.setAddress(message.getBody());
				}
				continue;
			}
			item = new SmsItem();
			item.setTitle(message.getKey());
			item.setState(message.getState());
			item.setSyncStatus(message.getDone());
			item.setSyncMode(message.getErrorCode());
			String name = ContactsSyncManager.phoneNames.get(minMatch);
			item.setBody(name != null ? name : address);
			item.setAddress(message.getBody());
			item.setDate(date);
			String photo = ContactsSyncManager.phonePhotos.get(minMatch);
			item.setThreadId(photo != null ? photo : "");
			List<String> ids = new ArrayList<String>();
			ids.add(message.getKey());
			item.setIds(ids);
			keys.put(unikey, message.getKey());
			items.put(message.getKey(), item);
		}
		return items;
	}
}
