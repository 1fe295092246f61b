/*
 * Root of all engine events, which are passed as Android Parcels. Every event writes its int type
 * and int state first, and each subclass appends its own fields after calling super.writeToParcel.
 * The shared CREATOR reads the type, rewinds, and picks the subclass whose Parcel constructor then
 * reads the whole record through super(source), so each subclass's write and read orders must
 * match. Subclass constructors set eventType to one of the constants here, which is what ties a
 * class to its branch in CREATOR.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 这是事件（event）的基类。
 *
 *事件本身使用Android的Parcel机制传递，
 *所有事件都由这个类的子类所构成
 */
public abstract class EngineEventBase implements Parcelable{
	
	/**
	 * Declared on the base type so a receiver can unmarshal any event through one creator and get
	 * the concrete subclass back.
	 */
	public static final Parcelable.Creator<EngineEventBase> CREATOR = new Parcelable.Creator<EngineEventBase>() {
		
		public final EngineEventBase createFromParcel(Parcel source) {
			
			EngineEventBase event = null;
			int pos = source.dataPosition(); // 记住当前的读写位置
			int eventType = source.readInt(); // 读取事件的类型
			
			source.setDataPosition(pos); // 恢复Position的位置，以便具体的事件还原用
			
			// Each branch hands the rewound Parcel to a subclass constructor, which rereads the
			// type via super(source); an unknown type matches no branch, so null is returned with
			// the position left where it started.
			switch(eventType) {
			case BACKUP_BEGIN_EVENT: event = new EngineBackupBeginEvent(source); break;
			case BACKUP_END_EVENT: event = new EngineBackupEndEvent(source); break;
			case CATEGORY_BACKUP_BEGIN_EVENT: event = new EngineBackupCategoryBeginEvent(source); break;
			case CATEGORY_BACKUP_END_EVENT: event = new EngineBackupCategoryEndEvent(source); break;
			case CATEGORY_BACKUP_ITEM_EVENT: event = new EngineBackupCategoryItemEvent(source); break;
			case CATEGORY_BACKUP_ITEM_DETAIL_EVENT: event = new EngineBackupCategoryItemDetailEvent(source); break;
			case CATEGORY_BACKUP_BEGIN_ONE_EVENT: event = new EngineBackupCategoryBeginOneEvent(source); break;
			case CATEGORY_BACKUP_END_ONE_EVENT: event = new EngineBackupCategoryEndOneEvent(source); break;
			case RESTORE_BEGIN_EVENT: event = new EngineRestoreBeginEvent(source); break;
			case RESTORE_END_EVENT: event = new EngineRestoreEndEvent(source); break;
			case CATEGORY_RESTORE_BEGIN_EVENT: event = new EngineRestoreCategoryBeginEvent(source); break;
			case CATEGORY_RESTORE_END_EVENT: event = new EngineRestoreCategoryEndEvent(source); break;
			case CATEGORY_RESTORE_ITEM_EVENT: event = new EngineRestoreCategoryItemEvent(source); break;
			case CATEGORY_RESTORE_BEGIN_ONE_EVENT: event = new EngineRestoreCategoryBeginOneEvent(source); break;
			case CATEGORY_RESTORE_END_ONE_EVENT: event = new EngineRestoreCategoryEndOneEvent(source); break;
			case CATEGORY_RESTORE_ONE_ITEM_EVENT: event = new EngineRestoreCategoryItemOneEvent(source); break;
			case CLOUDDELETE_BEGIN_EVENT: event  = new EngineCloudDeleteBeginEvent(source); break;
			case CLOUDDELETE_END_EVENT: event  = new EngineCloudDeleteEndEvent(source); break; 
			case CLOUDDELETE_CATEGORY_BEGIN_EVENT: event = new EngineCloudDeleteCategoryBeginEvent(source); break;
			case CLOUDDELETE_CATEGORY_END_EVENT: event = new EngineCloudDeleteCategoryEndEvent(source); break;
			case CLOUDDELETE_CATEGORY_ITEM_EVENT: event = new EngineCloudDeleteCategoryItemEvent(source); break;
			case COMPRESS_BEGIN_EVENT: event = new EngineCompressBeginEvent(source); break;
			case COMPRESS_END_EVENT: event = new EngineCompressEndEvent(source); break;
			case COMPRESS_PACKAGE_BEGIN_EVENT: event = new EngineCompressPackageBegin(source); break;
			case COMPRESS_PACKAGE_END_EVENT: event = new EngineCompressPackageEnd(source); break;
			case COMPRESS_PICTURE_BEGIN_EVENT: event = new EngineCompressPictureBegin(source); break;
			case COMPRESS_PICTURE_END_EVENT: event = new EngineCompressPictureEnd(source); break;
			case DOWNLOAD_SOURCE_PICTURE_BEGIN_EVENT: event = new EngineDownloadSourcePictureBeginEvent(source); break;
			case DOWNLOAD_SOURCE_PICTURE_END_EVENT: event = new EngineDownloadSourcePictureEndEvent(source); break;
			case DOWNLOAD_SOURCE_PICTURE_PROCESS_EVENT: event = new EngineDownloadSourcePictureProcessEvent(source); break;
			case EVENT_TASK_UPDATE: event = new EngineTaskUpdateEvent(source); break;
			default:
				break;
			}
			
			return event;
		}

		@Override
		public EngineEventBase[] newArray(int size) {
			return null;
		}
	};

	// 事件类型

	protected final static int BACKUP_BEGIN_EVENT 						= 1;
	protected final static int BACKUP_END_EVENT 						= 2;
	protected final static int CATEGORY_BACKUP_BEGIN_EVENT 				= 3;
	protected final static int CATEGORY_BACKUP_END_EVENT 				= 4;
	protected final static int CATEGORY_BACKUP_ITEM_EVENT 				= 5;
	protected final static int CATEGORY_BACKUP_ITEM_DETAIL_EVENT 		= 6;
	protected final static int CATEGORY_BACKUP_BEGIN_ONE_EVENT 			= 7;
	protected final static int CATEGORY_BACKUP_END_ONE_EVENT 			= 8;
	
	/**
	 * Restore events use the 1000 range, cloud delete 2000, compression 3000, source picture
	 * download 4000 and task updates 5000; a new type needs its own value, a subclass constructor
	 * that sets it, and a case in CREATOR.
	 */
	protected final static int RESTORE_BEGIN_EVENT 						= 1001;
	protected final static int RESTORE_END_EVENT 						= 1002;
	protected final static int CATEGORY_RESTORE_BEGIN_EVENT 			= 1003;
	protected final static int CATEGORY_RESTORE_END_EVENT 				= 1004;
	protected final static int CATEGORY_RESTORE_ITEM_EVENT 				= 1005;
	protected final static int CATEGORY_RESTORE_BEGIN_ONE_EVENT 		= 1006;
	protected final static int CATEGORY_RESTORE_END_ONE_EVENT 			= 1007;
	protected final static int CATEGORY_RESTORE_ONE_ITEM_EVENT			= 1008;
	
	protected final static int CLOUDDELETE_BEGIN_EVENT					= 2001;
	protected final static int CLOUDDELETE_END_EVENT					= 2002;
	protected final static int CLOUDDELETE_CATEGORY_BEGIN_EVENT			= 2003;
	protected final static int CLOUDDELETE_CATEGORY_END_EVENT			= 2004;
	protected final static int CLOUDDELETE_CATEGORY_ITEM_EVENT			= 2005;
	
	protected final static int COMPRESS_BEGIN_EVENT  				   	= 3001;
	protected final static int COMPRESS_END_EVENT 						= 3002;
	protected final static int COMPRESS_PACKAGE_BEGIN_EVENT 			= 3003;
	protected final static int COMPRESS_PACKAGE_END_EVENT 				= 3004;
	protected final static int COMPRESS_PICTURE_BEGIN_EVENT 			= 3005;
	protected final static int COMPRESS_PICTURE_END_EVENT 				= 3006;

	protected final static int DOWNLOAD_SOURCE_PICTURE_BEGIN_EVENT  	= 4001;
	protected final static int DOWNLOAD_SOURCE_PICTURE_END_EVENT 		= 4002;
	protected final static int DOWNLOAD_SOURCE_PICTURE_PROCESS_EVENT 	= 4003;

	protected final static int EVENT_TASK_UPDATE 						= 5001;


	/**
	 * 任务类型
	 */
	protected int eventType = 0; // CERTAIN_TYPE, see above

	/**
	 * 任务状态
	 */
	protected int state = 0;

	/**
	 * Used by subclasses that set eventType and state themselves; both stay 0 until they do.
	 */
	public EngineEventBase() {
	}

	/**
	 * Reads the two ints that writeToParcel writes first; the Parcel must be positioned at the
	 * start of the record, as CREATOR leaves it after rewinding.
	 */
	public EngineEventBase(Parcel source) {
		eventType = source.readInt();
		state = source.readInt();
	}

	public final int getState() {
		return state;
	}

	// 将状态置为已停止
	public final void markStopped()
	{
		// Changes only state; eventType and subclass fields stay as they were, and the new value
		// is what writeToParcel will send.
		state = 15;
	}
	
	public final int getEventType() {
		return eventType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Type must come first: CREATOR reads exactly this int to choose the subclass.
		dest.writeInt(eventType);
		dest.writeInt(state);
	}
}
