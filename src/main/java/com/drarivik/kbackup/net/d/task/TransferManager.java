/*
 * Runs block-based file transfers on a thread pool and records their progress in the database
 * through TaskDao and BlockDao. A session becomes a task row plus one BlockRecord per block. Each
 * unfinished block is submitted as a BlockTask with this manager as its callback. The block
 * callbacks update block states, counted bytes and the task status, then report to the
 * TransferListener. Per-task state lives in SparseArrays keyed by task id, and most methods that
 * touch it are synchronized on the manager.
 */
package com.drarivik.kbackup.net.d.task;

import android.content.Context;
import android.util.SparseArray;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.PhotoMatchSizeInfoc;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.transfer2.TransferSession;
import com.drarivik.kbackup.utils.ExecutorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class TransferManager implements BlockListener,
		TransferController {
	private static final int MAX_POOL_SIZE = 3;
	private TaskDao taskDao = null;
	private BlockDao blockDao = null;

	private Context context = null;// 构造传进来的参数
	private SparseArray<TaskRecord> tasks = null;// 所有task
	private SparseArray<List<BlockRecord>> blockLists = null;// 所有task对应的blocks
	private SparseArray<TransferListener> callbacks = null;// 每个task对应的回调
	/**
	 * A non-null entry means the task's blocks are submitted, and submitBlocks refuses to submit
	 * again while it exists. cancelTaskBlocks or clearFutures has to remove it first.
	 */
	private SparseArray<List<Future<BlockTask>>> blockFutures = null;// 每个task对应的blocks的future列表
	/**
	 * Bytes counted per task. It is set to 0 on creation, rebuilt from finished blocks by
	 * updateDownloadedSize and increased by onBlockProgress. onBlockData compares it with the file
	 * size.
	 */
	private SparseArray<Long> downloadedBytes = null; // 已下载数据总量
	private ThreadPoolExecutor executor = null;
	/**
	 * Copied into every TaskRecord and BlockRecord created here.
	 */
	private final int type;
	public TransferManager(Context context,final int type){
		this.context = context;
		this.type = type;
		initComponents();
	}

	private synchronized int initComponents() {
		taskDao = new TaskDao(context);
		blockDao = new BlockDao(context);

		tasks = new SparseArray<TaskRecord>();
		blockLists = new SparseArray<List<BlockRecord>>();
		callbacks = new SparseArray<TransferListener>();
		downloadedBytes = new SparseArray<Long>();
		blockFutures = new SparseArray<List<Future<BlockTask>>>();

		// 创建线程池
		executor = (ThreadPoolExecutor) ExecutorFactory
				.newFixedThreadPool(MAX_POOL_SIZE);
		return 0;
	}

	/**
	 * 根据传入的id从内存载入一个task，内存有就不重新加载
	 * 
	 * @param id
	 *            数据库中的主id
	 * @return 指定的task
	 */
	private synchronized TaskRecord loadTask(int id) {
		TaskRecord task = tasks.get(id);
		if (task == null) {// 现搜索内存中的tasks
			try {
				task = taskDao.findById(id);// 根据主id查找对应的task
				// Only records that are found get cached, so a missing id is looked up in the
				// database again on the next call. Errors are logged and yield null.
				if (task != null) {
					tasks.put(id, task);
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					KLog.error(KLog.KLogFeature.alone,
							"LoadTaskFromDb===>Exception: " + e.getMessage());
				}
			}
		}
		return task;
	}

	/**
	 * 根据tid从内存或者DB载入blocks，内存有就不重新加载
	 * 
	 * @param tid
	 * @return
	 */
	private synchronized List<BlockRecord> loadBlocks(int tid) {
		List<BlockRecord> blocks = blockLists.get(tid);
		if (null == blocks) {
			try {
				blocks = blockDao.queryByTaskId(tid);
				// An empty list from the database is returned but not cached, so the next call
				// queries again.
				if (blocks != null && blocks.size() != 0) {
					blockLists.put(tid, blocks);
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					KLog.error(KLog.KLogFeature.alone,
							"LoadBlockFromDb===>Exception: " + e.getMessage());
				}
			}
		}
		// This runs even when the list came from memory, so the count is reset to the sum of
		// finished blocks and partial progress on unfinished ones is dropped. Example: blocks of
		// 100, 200 and 300 bytes with only the first two at finish 3 give 300.
		updateDownloadedSize(tid);
		return blocks;
	}

	private synchronized void updateDownloadedSize(int tid) {
		List<BlockRecord> blocks = blockLists.get(tid);
		if (null == blocks || blocks.size() == 0) {
			return;
		}
		long downloaded = 0;
		for (BlockRecord block : blocks) {
			// Only blocks at finish 3 count; submitBlocks also skips these blocks.
			if (block.finish == 3) {
				downloaded += block.fileSize;
			}
		}
		downloadedBytes.put(tid, downloaded);
	}
	
	@Override
	public final TransferSession getSession() {
		return new TaskInfo();
	}
	
	/**
	 * 开始任务，添加到数据库并开始下载
	 * 
	 * @param session
	 * @param listener
	 * @return task id, -1: failed
	 */
	@Override
	public final int startSession( TransferSession session, TransferListener listener) {
		TaskInfo task = (TaskInfo)session;
		int tid = -1;
		// Only md5 and the source path are checked here; resumeSession also checks the block list
		// and file size, and returns -1 if either fails. startTask then submits the blocks, and a
		// failed start turns the returned id into -1.
		if (task.fileMd5.isEmpty() || task.fileSrc.isEmpty()) {
			KLog.error(KLog.KLogFeature.alone, "startNewTask parmeter error");
			return tid;
		}else{
			try {
				tid = resumeSession(session, listener);
				if(tid > 0 && 0 > startTask(tid)){
					tid = -1;
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					KLog.error(KLog.KLogFeature.alone,
							"startNewTask===>Exception: " + e.getMessage());
				}
				tid = -1;
			}
		}
		return tid;
	}	
	@Override
	public final synchronized int resumeSession(TransferSession session, TransferListener listener){
		TaskInfo task = (TaskInfo)session;
		int tid = -1;
		// A file size of 0 counts as an invalid session, so empty files are rejected.
		if (task.fileMd5.isEmpty() || task.blocks.size() == 0
				|| task.fileSrc.isEmpty() || task.fileSize == 0) {
			KLog.error(KLog.KLogFeature.alone, "addTask parmeter error");
			return tid;
		}
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.setMd5(task.fileMd5);
		taskRecord.setFileSize(task.fileSize);
		taskRecord.setBlockCount(task.blocks.size());
		taskRecord.setTransferedSize(0);
		taskRecord.setFileSrc(task.fileSrc);
		// The row is first saved with status 3. The in-memory copy then switches to 1 and reaches
		// the database again only through updateTaskToDb.
		taskRecord.setTaskStatus(3);
		taskRecord.setType(type);
		taskRecord.setKey(task.secKey);
		taskRecord.setAlgorType(task.algorType);
		// 创建TASK
		try {
			tid = taskDao.insertTask(taskRecord);
			// 创建TASK成功
			if (tid > 0) {
				taskRecord.setTaskId(tid);
				taskRecord.setTaskStatus(1);
				// 保存下载大小和TASK
				downloadedBytes.put(tid, 0L);
				tasks.put(tid, taskRecord);
				if (listener != null) {
					callbacks.put(tid, listener);
				}
				// Blocks are saved only when createBlocks built a new list; it returns -1 if a
				// list already exists for this id.
				if (0 == createBlocks(tid, task.blocks)){
					saveBlocksToDb(tid);
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				KLog.error(KLog.KLogFeature.alone,
						"addTask===>Exception: " + e.getMessage());
			}
			tid = -1;
		}
		return tid;
	}
	@Override
	public final int startTask(int tid) {
		TaskRecord taskRecord = tasks.get(tid);
		if (taskRecord == null) {
			return -1;
		}
		List<BlockRecord> blocks = blockLists.get(tid);
		// Relies on resumeSession having filled tasks and blockLists. Unlike
		// startTaskWithListener, it never loads from the database.
		if (blocks == null || blocks.size() == 0) {
			return -1;
		}
		String fileSrc = taskRecord.getFileSrc();
		return submitBlocks(tid, blocks);
	}
	/**
	 * 生产block
	 * 
	 * @param tid
	 * @param blocks
	 * @return 0: succeed, -1: failed
	 */
	private synchronized int createBlocks(int tid, List<BlockInfo> blocks) {
		int ret = -1;
		List<BlockRecord> blks = blockLists.get(tid);
		if (blks != null) {
			return ret;
		}
		// Block numbers start at 1 and follow the order of the session's list. findBlock and
		// BlockDao.updateFinish identify a block by this number together with the task id.
		int i = 1;
		blks = new ArrayList<BlockRecord>();
		for (final BlockInfo blk : blocks) {
			BlockRecord block = new BlockRecord();
			block.taskId = tid;
			block.number = i;
			block.fileOffset = blk.offset;
			block.fileSize = blk.size;
			// New blocks start at finish 1, so submitBlocks runs all of them.
			block.finish = 1;
			block.urls = blk.urls;
			block.type = type;
			block.md5 = blk.md5;
			blks.add(block);
			i += 1;
		}
		blockLists.put(tid, blks);
		ret = 0;
		return ret;
	}

	// 将blocks submit到运行队列中去,保存future到blockFutures中去
	private synchronized int submitBlocks(int tid, List<BlockRecord> blocks) {
		int ret = -1;
		if (blockFutures.get(tid) != null) {
			return ret;
		}
		TaskRecord taskRecord = tasks.get(tid);
		List<Future<BlockTask>> futures = new ArrayList<Future<BlockTask>>();
		for (BlockRecord block : blocks) {
			// Blocks already at 3 are skipped, so a resumed task reruns only unfinished ones. Each
			// submitted block is first marked 2, which isIdle treats as still running.
			if (block.finish != 3) {
				// 创建BLOCKTASK，并将this作为回调参数传入
				block.finish = 2; // 修改状态为:RUNNING
				BlockTask blktask = new BlockTask(taskRecord, block,
						TransferManager.this);
				// The future's result is null; the list is kept only so the tasks can be
				// cancelled.
				Future<BlockTask> future = executor.submit(blktask, null);
				futures.add(future);
			}
		}
		blockFutures.put(tid, futures);
		ret = 0;
		return ret;
	}

	/**
	 * 开始下载任务,若没有该任务则直接返回,有的话根据tid和blockid下载
	 * 
	 * @param tid
	 * @param listener
	 * @return 0: succeed, -1: failed
	 */
	@Override
	public final synchronized int startTaskWithListener(int tid,
			TransferListener listener) {
		int ret = -1;
		// 检查是否重复下载
		TaskRecord taskRecord = loadTask(tid);
		if (taskRecord == null) {
			return ret;
		}
		List<BlockRecord> blockRecords = loadBlocks(tid);
		if (blockRecords == null || blockRecords.size() == 0) {
			// A task with no blocks cannot run, so its row is deleted and -1 is returned.
			deleteTaskFromDb(tid);
			return ret;
		}
		List<Future<BlockTask>> futures = blockFutures.get(tid);
		// If futures already exist, the task is running and the call returns -1 without replacing
		// the listener.
		if (futures == null) {
			// 重新赋值回调
			callbacks.put(tid, listener);
			taskRecord.setTaskStatus(1);
			// 更新blocks
			String fileSrc = taskRecord.getFileSrc();
			ret = submitBlocks(tid, blockRecords);
			if (ret != 0) {
				// 更新任务状态为异常
				taskRecord.setTaskStatus(3);
				KLog.error(KLog.KLogFeature.alone, "download taskId: " + tid
						+ " create runnable failed");
			}
		}
		return ret;
	}

	/**
	 * 取消指定任务
	 * 
	 * @param tid
	 * @return 0
	 */
	@Override
	public final synchronized int cancelTask(int tid) {
		int ret = -1;
		// 1.循环取消两队中的blockTask
		ret = cancelTaskBlocks(tid);
		// 2.修改任务为暂停状态
		setTaskStatus(tid, 3);
		// 3.更新blocks状态，如果cancel之后修改
		updateBlocksToDb(tid);
		// 4.更新任务在数据库的状态
		updateTaskToDb(tid);
		// Returns the result of cancelTaskBlocks, which is always 0.
		return ret;
	}

	/**
	 * 取消block任务，根据用户操作来
	 * 
	 * @param tid
	 * @return 0
	 */
	private synchronized int cancelTaskBlocks(int tid) {
		List<Future<BlockTask>> futures = blockFutures.get(tid);
		if (futures != null) {
			cancelFutures(futures);
			// Clearing the list and removing the key let submitBlocks run this task again later.
			futures.clear();
			blockFutures.remove(tid);
		}
		return 0;
	}

	/**
	 * Drops the future list without cancelling anything. It is used once no block of the task is
	 * at 2, and it lets startTaskWithListener submit again.
	 */
	private synchronized void clearFutures(int tid) {
		List<Future<BlockTask>> futures = blockFutures.get(tid);
		if (futures != null) {
			futures.clear();
			blockFutures.remove(tid);
		}
	}

	private synchronized int updateBlocksToDb(int tid) {
		int ret = -1;
		List<BlockRecord> blocks = blockLists.get(tid);
		if (blocks != null) {
			ret = 0;
			for (BlockRecord block : blocks) {
				try {
					blockDao.updateBlock(block);
				} catch (Exception e) {
					if (e.getMessage() != null) {
						KLog.error(KLog.KLogFeature.alone,
								"updateBlockToDb===>Exception: "
										+ e.getMessage());
					}
				}
			}
		}
		return ret;
	}
	private synchronized int saveBlocksToDb(final int tid){
		int ret = -1;
		List<BlockRecord> blocks = blockLists.get(tid);
		if (blocks != null) {
			ret = 0;
			for (BlockRecord block : blocks) {
				try{
					blockDao.insertBlock(block);
				}catch(Exception e){
					if (e.getMessage() != null) {
						KLog.error(KLog.KLogFeature.alone,
								"saveBlockToDb===>Exception: "
										+ e.getMessage());
					}
				}
			}
		}
		return ret;		
	}
	private synchronized int updateTaskToDb(int tid) {
		int ret = -1;
		TaskRecord taskRecord = tasks.get(tid);
		if (taskRecord != null) {
			try {
				ret = taskDao.updateTask(taskRecord);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					KLog.error(KLog.KLogFeature.alone,
							"updateTaskToDb===>Exception: " + e.getMessage());
				}
			}
		}
		return ret;
	}

	private synchronized int deleteBlocksFromDb(int tid) {
		int ret = -1;
		try {
			ret = blockDao.deleteByTaskId(tid);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				KLog.error(KLog.KLogFeature.alone,
						"deleteBlockFromDb===>Exception: " + e.getMessage());
			}
		}
		return ret;
	}

	private synchronized int deleteTaskFromDb(int tid) {
		int ret = -1;
		try {
			ret = taskDao.deleteTask(tid);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				KLog.error(KLog.KLogFeature.alone,
						"deleteTaskFromDb===>Exception: " + e.getMessage());
			}
		}
		return ret;
	}
	private synchronized void cancelFutures(List<Future<BlockTask>> futures) {
		for (Future<BlockTask> future : futures) {
			if (!future.isDone()) {
				// cancel(true) interrupts block tasks that are still running; futures already done
				// are skipped.
				future.cancel(true);// 如果线程在执行过程中受到影响会产生异常
			}
		}
		// 理论上这里任务可能不会被彻底取消，但是不影响
	}
	private synchronized boolean isIdle( int tid) {
		// Requires a block list for tid; returns true only when no block is at finish 2.
		List<BlockRecord> blocks = blockLists.get(tid);
		for (BlockRecord block : blocks) {
			if (block.finish == 2) {
				return false;
			}
		}
		return true;
	}
	@Override
	public final synchronized int getState() {
		// Each cancelTask removes the key at index 0 through cancelTaskBlocks, so the loop ends
		// once every submitted task has been cancelled and saved with status 3.
		while (blockFutures.size() > 0) {
			int tid = blockFutures.keyAt(0);
			cancelTask(tid);
		}
		return 0;
	}
	@Override
	public final synchronized int getProgress( int tid) {
		// Stops the task's blocks and deletes its block and task rows. Its entries in tasks,
		// blockLists and callbacks stay in memory.
		cancelTaskBlocks( tid);
		deleteBlocksFromDb(tid);
		deleteTaskFromDb(tid);
		return 0;
	}



	private synchronized int getTaskStatus(int tid) {
		TaskRecord task = tasks.get(tid);
		if (task != null) {
			return task.getTaskStatus();
		}
		// 6 is returned for an id with no record loaded in memory.
		return 6;
	}

	private synchronized void setTaskStatus(final int tid, int status) {
		TaskRecord task = tasks.get(tid);
		if (task != null) {
			task.setTaskStatus(status);
		}
	}

	private synchronized void updateTaskStatusFromBlocks( int tid) {
		// 全部block成功则task状态为4；首个未成功的block状态为4则task状态为5
		List<BlockRecord> blocks = blockLists.get(tid);
		if (blocks == null || blocks.size() == 0) {
			return;
		}
		boolean flag = true; // blocks对应task的全部blocks
		for (BlockRecord block : blocks) {
			if (block.finish == 3) {
				continue;
			}
			if (block.finish == 4) {
				setTaskStatus(tid, 5);
			}
			flag = false;
			break;
		}
		if (flag) {
			setTaskStatus(tid, 4);
		}
	}

	@Override
	public final synchronized void onBlockComplete(final int tid) {
		// Only the first completion after a start moves the status from 1 to 2 and calls
		// onTaskStatus; later calls see 2 and do nothing.
		if (getTaskStatus(tid) == 1) {
			setTaskStatus(tid, 2);
			TransferListener listener = callbacks.get(tid);
			if (listener != null) {
				listener.onTaskStatus( tid);
			}
		}
	}

	private synchronized BlockRecord findBlock( int tid, int blkno) {
		BlockRecord ret = null;
		List<BlockRecord> blocks = blockLists.get(tid);
		if (blocks != null) {
			for (BlockRecord block : blocks) {
				// createBlocks gives each block of a task a unique number, so at most one block
				// matches.
				if (block.number == blkno) {
					ret = block;
				}
			}
		}
		return ret;
	}

	private synchronized void updateBlockStatus(final int tid, int blkno, int status) {// 将更改保存在内存中，同步到数据库
		// 先更新内存数据
		BlockRecord blockRecord = findBlock( tid, blkno);
		if (blockRecord != null) {
			blockRecord.finish = status;
			try {
				blockDao.updateFinish(tid, blkno, status);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					KLog.error(KLog.KLogFeature.alone,
							"setBlockDbItemFinishStatus===>Exception: "
									+ e.getMessage());
				}
			}
		}
	}

	@Override
	public final synchronized void onBlockData( int tid, int blkno,
			TransferTask task) {
		// 修改状态
		TransferListener listener = callbacks.get(tid);
		int status;
		if (task.getState() == 0) {
			status = 3; // 成功
		}else{
			// A state of 403 marks the block 4, which later makes the task status 5. Any other
			// nonzero state resets the block to 1, so it runs again on the next start. Both cases
			// pass the state to onResult.
			status = task.getState() == 403 ? 4 : 1;// 失败
			if (listener != null) {
				listener.onResult(tid, task.getState());
			}
		}
		updateBlockStatus(tid, blkno, status);
		// The steps below run only once no block of the task is at 2, that is, after every
		// submitted block has reported.
		if (isIdle(tid)) {
			updateTaskStatusFromBlocks( tid);
			int tstate = getTaskStatus(tid);
			do {
				// The do-while(false) lets a null listener skip the reporting while the cleanup
				// below still runs.
				if (listener == null) {
					break;
				}
				if (4 == tstate) {
					TaskRecord taskRecord = tasks.get(tid);
					boolean statCorrect = true;
					// For algorType 1, the file on disk and the counted bytes must match the
					// recorded size before success is reported. On a mismatch, the sizes go to
					// PhotoMatchSizeInfoc, and the state becomes 8 with onResult -40000.
					if (taskRecord.getAlgorType() == 1) {
						long fileSize = taskRecord.getFileSize();
						long srcSize = (new File(taskRecord.getFileSrc()))
								.length();
						long downloadedSize = 0;
						Long ds = downloadedBytes.get(tid);
						if (ds != null) {
							downloadedSize = ds;
						}
						// 小文件按16字节补齐后再比较大小
						if (srcSize <= 512 * 1024) {
							// Example: srcSize 1000 has remainder 8 and becomes 1008, while 1024
							// is already a multiple of 16 and still gains 16 to become 1040.
							// fileSize is padded the same way whatever its own size.
							srcSize += 16 - srcSize % 16;
							fileSize = 16 - fileSize % 16 + fileSize;
						}
						statCorrect = (srcSize == downloadedSize && fileSize == srcSize);
						if (!statCorrect) {
							PhotoMatchSizeInfoc.create(fileSize,srcSize,
									downloadedSize, taskRecord.getMd5()).report();
						}
					}
					// statCorrect stays true for other algorithm types, so they skip the size
					// check.
					if (!statCorrect) {
						tstate = 8;
						listener.onResult(tid, -40000);
					}
				}
				listener.onBlockStatus(tid, tstate);
			} while (false);
			// States 4, 5 and 8 are final, so the rows and futures are removed. Any other state
			// keeps the rows and drops only the futures, so startTaskWithListener can submit the
			// remaining blocks again.
			if (4 == tstate 
					|| 5 == tstate 
					|| 8 == tstate) {
				deleteBlocksFromDb(tid);
				deleteTaskFromDb(tid);
				cancelTaskBlocks(tid);// 删除内存数据
			} else {
				clearFutures(tid);// 删除内存中那些在运行的futuretask空余内存
			}
		}
	}

	@Override
	public final synchronized void onBlockProgress(int tid, int blkno,
			long size) {
		// 更新数据大小
		Long downloadedSize = downloadedBytes.get(tid);
		// Progress is counted only for tasks that have an entry, set by resumeSession or
		// updateDownloadedSize. Example: 300 counted plus a size of 50 gives 350, which is
		// reported together with the task's file size.
		if (downloadedSize != null) {
			downloadedSize += size;
			downloadedBytes.put(tid, downloadedSize);
			// 更新进度
			TaskRecord task = tasks.get(tid);
			TransferListener listener = callbacks.get(tid);
			if (listener != null && task != null) {
				listener.onProgress(tid, task.getFileSize(),
						downloadedSize.longValue());
			}
		}
	}
}
