/*
 * Runs block-based downloads of single files, keeping each task and its blocks both as DAO records
 * and in caches keyed by task id. A caller fills a TaskInfo from getSession and passes it to
 * startSession. startSession either inserts a new task with its block rows or reloads an existing
 * one, then submits one BlockTask per unfinished block to a three-thread pool. Workers report back
 * through onBlockProgress, onBlockData and onBlockComplete. Once no block is still running,
 * onBlockData derives the task state, checks the temporary file and moves it to its final path,
 * then deletes or keeps the records. Most methods are synchronized on the manager, so worker
 * callbacks and control calls are serialized.
 */
package com.drarivik.kbackup.net.d.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreFailReport;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.net.transfer2.TransferController;
import com.drarivik.kbackup.net.transfer2.TransferListener;
import com.drarivik.kbackup.net.transfer2.TransferSession;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.ExecutorFactory;
import com.drarivik.kbackup.utils.PictureUtils.DecryptStatus;
import com.drarivik.kbackup.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskManager implements BlockListener, TransferController {
	    
    private TaskDao taskDao = null;
    private BlockDao blockDao = null;
    private Context context = null;
    /**
     * Tasks by id, filled by resumeSession and loadTask; startTask and the state helpers read only
     * this cache, not the database.
     */
    private SparseArray<TaskRecord> taskCache = null;
    /**
     * Block records per task id, numbered from 1 when created here; the in-memory finish and
     * transferSize values are what updateBlocksToDb writes back.
     */
    private SparseArray<List<BlockRecord>> blockCache = null;
    private SparseArray<TransferListener> listeners = null;
    /**
     * An entry exists while a task's blocks are scheduled; createBlockRunnables refuses a task
     * that still has one, so cancelFutures or clearFutures must remove it before the task can run
     * again.
     */
    private SparseArray<List<Future<BlockTask>>> futures = null;
    /**
     * Running total of bytes transferred per task, reported to listeners as progress; seeded with
     * 0 by resumeSession or with the stored block sums by computeTotalSize.
     */
    private SparseArray<Long> blockSizes = null;
    private ThreadPoolExecutor executor = null;
    /**
     * Stored on every task and block record and used to match an existing task in startSession.
     */
    private final int kind;

    public TaskManager(Context context, int kind) {
        this.context = context;
        this.kind = kind;
        reset();
    }
    
    /**
     * Builds fresh DAOs, empty caches and a pool of three worker threads; called only from the
     * constructor and always returns 0.
     */
    private synchronized int reset() {
    	taskDao = new TaskDao(context);
    	blockDao = new BlockDao(context);
    	
        taskCache = new SparseArray<TaskRecord>();
        blockCache = new SparseArray<List<BlockRecord>>();
        listeners = new SparseArray<TransferListener>();
        blockSizes = new SparseArray<Long>();
        futures = new SparseArray<List<Future<BlockTask>>>();
        
        executor = (ThreadPoolExecutor)ExecutorFactory.newFixedThreadPool(3);
        return 0;
    }
           
    /**
     * Returns the cached task or reads it from the database, caching only a non-null result; a
     * database exception is logged when it has a message and yields null.
     */
    private synchronized TaskRecord loadTask(int taskId) {
    	TaskRecord task = taskCache.get(taskId);
        if(null == task) {
        	try{
	        	task = taskDao.findById(taskId);        
	        	if(task != null) {
	        		taskCache.put(taskId, task);
	        	}
	        }catch (Exception e) {
	        	if(e.getMessage() != null){
	    			KLog.error(KLogFeature.alone, "LoadTaskFromDb===>Exception: " + e.getMessage());
	    		}
			}
        }
    	
    	return task;
    }

    /**
     * Cache first, then database; an empty result is not cached, so a later call queries again.
     * The total is recomputed even on a cache hit, which resets blockSizes to the sum of the
     * stored transferSize values.
     */
    private synchronized List<BlockRecord> loadBlocks(int taskId) {
    	List<BlockRecord> blocks = blockCache.get(taskId);
        if(null == blocks) {
        	try{
        		blocks = blockDao.queryByTaskId(taskId);
        		if(blocks != null && blocks.size() != 0) {
        			blockCache.put(taskId, blocks);
        		}
        	}catch (Exception e) {
        		if(e.getMessage() != null){
        			KLog.error(KLogFeature.alone, "LoadBlockFromDb===>Exception: " + e.getMessage());
        		}
			}
        }
        
        computeTotalSize(taskId);
    	return blocks;
    }
    
    /**
     * Sums transferSize over the cached blocks, e.g. blocks holding 100 and 250 bytes give 350;
     * with no cached blocks the previous total is left unchanged.
     */
    private synchronized void computeTotalSize(int taskId) {
    	List<BlockRecord> blocks = blockCache.get(taskId);
        if(blocks == null || blocks.size() == 0) {
        	return;
        }
        
        long totalSize = 0;
        for(BlockRecord block : blocks) {
        	totalSize += block.transferSize;
        }
        
        blockSizes.put(taskId, totalSize);
    }
    
    //get session
	@Override
	public final TransferSession getSession() {
		// Returns an empty TaskInfo for the caller to fill; nothing is registered until it is
		// passed to startSession or resumeSession.
		return new TaskInfo();
	}

	/**
	 * Creates and persists a new task and its blocks without scheduling them, returning the new
	 * id, or -1 when MD5, path or blocks are missing or the insert throws. The caller must then
	 * schedule it with startTask.
	 */
	@Override
	public final synchronized int resumeSession(TransferSession session, TransferListener listener) {
		TaskInfo ti = (TaskInfo)session;
		//add task
		int taskId = -1;
        if (ti.fileMd5.isEmpty() || ti.blocks.size() == 0 
        	|| ti.fileSrc.isEmpty()) {
            return taskId;
        }
        
        // add task item
        TaskRecord task = new TaskRecord();
        task.setMd5(ti.fileMd5);
        task.setFileSize(ti.fileSize);
        task.setBlockCount(ti.blocks.size());
        task.setTransferedSize(0);
        // Blocks are written to this temporary path; onBlockData strips the suffix when the
        // download is accepted.
        task.setFileSrc(ti.fileSrc + ".cm_cache");
        // The row is inserted with state 3; only the cached copy is switched to 1 afterwards, so
        // the database keeps 3 until updateTaskToDb runs.
        task.setTaskStatus(3);
        task.setType(this.kind);
        task.setKey(ti.secKey);
        task.setAlgorType(ti.algorType);
        task.setExtra1(ti.fileType);
        task.setExtra2(ti.fileName);
        task.setExtra3(ti.fileExt);
        
        try{
        	taskId = taskDao.insertTask(task);
            
            if(taskId > 0) {
            	task.setTaskId(taskId);
            	task.setTaskStatus(1);
            	// A zero entry is needed for onBlockProgress to count bytes for this task at all.
            	blockSizes.put(taskId, 0L);
            	taskCache.put(taskId, task);
            	if(listener != null){
                	listeners.put(taskId, listener);
                }
            	
            	// Block rows are inserted only when new block records were built; a cache that
            	// already holds blocks for this id skips saving.
            	if(createBlockDbItems(taskId, ti.blocks) == 0) {
            		saveBlocksToDb(taskId);
                }
            }
        }catch (Exception e) {
        	taskId = -1;
        	if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "addTask===>Exception: " + e.getMessage());
    		}
		}
		
        return taskId;
	}

	//start new session
	@Override
	public final int startSession(TransferSession session, TransferListener listener) {

		// Looks for an existing task with the same MD5, temporary path and kind. If there is none,
		// creates one through resumeSession and schedules it with startTask; otherwise reloads it
		// and reschedules its unfinished blocks. Returns the task id, or -1 on any failure.
		int taskId = -1;
		TaskInfo ti = (TaskInfo)session;
		
		if (ti.fileMd5.isEmpty() || ti.fileSrc.isEmpty()) {
			KLog.error(KLogFeature.alone, "startNewTask parmeter error");
	        return taskId;
	    }
		
		try {
			String tmpfile = ti.fileSrc + ".cm_cache";
			TaskRecord task = taskDao.findByMd5AndFile(ti.fileMd5, tmpfile, kind);
			if (task == null) {
				// A -1 from resumeSession skips startTask and is returned unchanged.
				taskId = resumeSession(session, listener);
				if(taskId > 0) {
		        	int r = startTask(taskId);
		            if (r < 0) {
		                KLog.error(KLogFeature.alone, "startNewTask a new task fail taskId = " + taskId);
		                return -1;
		            }
				}
			} else {
				taskId = task.getTaskId();
				if(startTaskWithListener(taskId, listener) < 0) {
					taskId = -1;
				}
			}
		} catch (Exception e) {
			taskId = -1;
			if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "startNewTask===>Exception: " + e.getMessage());
    		}
		}
		
		return taskId;
	}
    
    /**
     * Schedules a task already present in both caches, as resumeSession leaves it; it never reads
     * the database, so a task stored by an earlier run must go through startTaskWithListener.
     */
    @Override
    public final int startTask(int taskId) {
        TaskRecord task = taskCache.get(taskId);
        if(null == task) {
        	KLog.error(KLogFeature.alone, "startTask can't find TaskItem in db");
        	return -1;
        }
        
        List<BlockRecord> blocks = blockCache.get(taskId);
        if(blocks == null || blocks.size() == 0) {
            KLog.error(KLogFeature.alone, "startTask can't find blockItems in db");
            return -1;
        }
        
        String fileName = task.getFileSrc();
        
        return createBlockRunnables(taskId, blocks);
    }
    
    /**
     * Builds one block record per BlockInfo, numbered 1, 2, 3 in list order with finish 1; returns
     * -1 without changes if the task already has cached blocks.
     */
    private synchronized int createBlockDbItems(int taskId, List<BlockInfo> blocks) {
        if(blockCache.get(taskId) != null) {
        	KLog.error(KLogFeature.alone, "createBlockDbItem blocks allready exist");
        	return -1;
        }
        int index = 1;
        List<BlockRecord> blockItems = new ArrayList<BlockRecord>();
        for (BlockInfo block : blocks) {
    		BlockRecord blockItem = new BlockRecord();
            blockItem.taskId = taskId;
            blockItem.number = index++;
            blockItem.fileOffset = block.offset;
            blockItem.fileSize = block.size;
            blockItem.finish = 1;
            blockItem.urls = block.urls;
            blockItem.type = this.kind;
            
            blockItems.add(blockItem);
        }
        
        blockCache.put(taskId, blockItems);
        
        return 0;
    }
    
    /**
     * Submits one BlockTask per block whose finish is not 3 and records the futures; returns -1 if
     * futures already exist, so the same blocks are never queued twice. Submitting with a null
     * result makes each Future yield null.
     */
    private synchronized int createBlockRunnables(int taskId, List<BlockRecord> blocks) {
    	if(futures.get(taskId) != null) {
        	KLog.error(KLogFeature.alone, "createBlockRunnable runnable allready exist");
        	return -1;
        }
    	TaskRecord task = taskCache.get(taskId);
    	List<Future<BlockTask>> taskFutures = new ArrayList<Future<BlockTask>>();
    	for(BlockRecord block : blocks) {
    		// blocks already finished (3) are not scheduled again; the rest are marked running (2)
    		if(block.finish != 3) {
    			block.finish = 2;
    			BlockTask bt = new BlockTask(task, block, this);
    			Future<BlockTask> fu = executor.submit(bt, null);
    			taskFutures.add(fu);
        	}
    	}
    	
    	futures.put(taskId, taskFutures);
        
        return 0;
    }
    
    /**
     * Restarts a task by id: loads the task and blocks from cache or database, replaces the
     * listener, sets state 1 and schedules the unfinished blocks. A task with no block records has
     * its task row deleted. Returns 0, or -1 if the task is missing, already scheduled or
     * scheduling fails, in which case the state goes back to 3.
     */
    @Override
    public final synchronized int startTaskWithListener(int taskId, TransferListener listener) {
    	//load task from db
    	TaskRecord task = loadTask(taskId);
        if(task == null) {
        	KLog.error(KLogFeature.alone, "restartTask task not exist id db taskId= " + taskId);
        	return -1;
        }
        //load blockItems from db
        List<BlockRecord> blocks = loadBlocks(taskId);
        if(blocks == null || blocks.size() == 0) {
            KLog.error(KLogFeature.alone, "restartTask blockItems not exist id db taskId= " + taskId);
            deleteTaskFromDb(taskId);
            return -1;
        }
        
        if(futures.get(taskId) != null) {
        	KLog.error(KLogFeature.alone, "restartTask bolcks futures allready exist in db taskId= " + taskId);
        	return -1;
        }
        
        // Replaces any earlier listener; a null listener is stored too, which silences callbacks
        // for this task.
        listeners.put(taskId, listener);
        
        task.setTaskStatus(1);
     
        String fileName = task.getFileSrc();             
        int ret = createBlockRunnables(taskId, blocks);
        if(ret != 0) {
            task.setTaskStatus(3);
            KLog.error(KLogFeature.alone, "download taskId: " + taskId + " create runnable failed");
            return -1;
        }
        
        return 0;
    }
    
    /**
     * Interrupts unfinished block futures, marks the task 3 and writes the blocks and task back,
     * so finish values and transfer sizes survive for a later startTaskWithListener. Returns the 0
     * from cancelFutures.
     */
    @Override
    public final synchronized int cancelTask(int taskId) {
        int ret = cancelFutures(taskId);
        setTaskState(taskId, 3);
        updateBlocksToDb(taskId);
        updateTaskToDb(taskId);

        return ret;
    }
    
    /**
     * Cancels and forgets the task's futures; a task without futures is a no-op. Always returns 0.
     */
    private synchronized int cancelFutures(int taskId) {
    	List<Future<BlockTask>> taskFutures = futures.get(taskId);
        if(taskFutures != null) {
            cancelAll(taskFutures);
            taskFutures.clear();
            futures.remove(taskId);
        }
        
        return 0;
    }
    
    /**
     * Forgets the futures without cancelling them; used once every block has already settled.
     */
    private synchronized void clearFutures(int taskId) {
    	List<Future<BlockTask>> taskFutures = futures.get(taskId);
        if(taskFutures != null) {
            taskFutures.clear();
            futures.remove(taskId);
        }
    }
    
    /**
     * Writes each cached block back; a failing block is logged and the rest are still written.
     * Returns -1 only when the task has no cached blocks.
     */
    private synchronized int updateBlocksToDb(int taskId) {
    	List<BlockRecord> blocks = blockCache.get(taskId);
        if(blocks != null) {
        	for(BlockRecord block : blocks) {
        		try{
        			blockDao.updateBlock(block);
        		}catch (Exception e) {
			    	if(e.getMessage() != null){
		    			KLog.error(KLogFeature.alone, "updateBlockToDb===>Exception: " + e.getMessage());
		    		}
		    	}
        	}
            return 0;
        }
        return -1;
	}
    
    /**
     * Inserts each cached block as a new row with the same per-block error handling; -1 only when
     * no blocks are cached.
     */
    private synchronized int saveBlocksToDb(int taskId) {
    	List<BlockRecord> blocks = blockCache.get(taskId);
        if(blocks != null) {
        	for(BlockRecord block : blocks) {
        		try{
        			blockDao.insertBlock(block);
        		}catch (Exception e) {
			    	if(e.getMessage() != null){
		    			KLog.error(KLogFeature.alone, "saveBlockToDb===>Exception: " + e.getMessage());
		    		}
		    	}
        	}
            return 0;
        }
        return -1;
    }
    
    /**
     * Returns the DAO result, or -1 when the task is not cached or the update throws.
     */
    private synchronized int updateTaskToDb(int taskId) {
    	
    	TaskRecord task = taskCache.get(taskId);
    	if(task != null) {
    		try{
				return taskDao.updateTask(task);
			}catch (Exception e) {
		    	if(e.getMessage() != null){
	    			KLog.error(KLogFeature.alone, "updateTaskToDb===>Exception: " + e.getMessage());
	    		}
	    	}
    	}
    	
    	return -1;
    }
    
    /**
     * Returns the DAO result, or -1 if the delete throws; cached records are left untouched.
     */
    private synchronized int deleteBlocksFromDb(int taskId) {
    	int ret = -1;
    	try{
			ret = blockDao.deleteByTaskId(taskId);
		}catch (Exception e) {
	    	if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "deleteBlockFromDb===>Exception: " + e.getMessage());
    		}
    	}
        
        return ret;
    }
    
    private synchronized int deleteTaskFromDb(int taskId) {
    	int ret = -1;
    	try{
			ret = taskDao.deleteTask(taskId);
		}catch (Exception e) {
	    	if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "deleteTaskFromDb===>Exception: " + e.getMessage());
    		}
    	}
        
        return ret;
    }
    
    /**
     * cancel(true) interrupts a running BlockTask; futures that are already done are skipped.
     */
    private synchronized void cancelAll(List<Future<BlockTask>> futures) {
    	for(Future<BlockTask> future : futures) {
    		if(!future.isDone()) {
    			future.cancel(true);
    		}
    	}
	}

	/**
	 * True when no cached block is still 2, so finished, failed and 403 blocks all count as
	 * settled; an empty list gives true. The task must have cached blocks, since the list is
	 * iterated without a null check.
	 */
	private synchronized boolean allBlocksDone(int taskId) {
		List<BlockRecord> blocks = blockCache.get(taskId);
		boolean allDone = true;
		for(BlockRecord block : blocks) {
			if(block.finish == 2) {
				allDone = false;
				break;
			}
        }
        return allDone;
    }

	/**
	 * Cancels every scheduled task, taking the first key each time; cancelTask removes that key,
	 * so the loop ends once no futures remain. Always returns 0.
	 */
	@Override
	public final synchronized int getState() {
		int count = futures.size();
		while(count > 0) {
			int taskId = futures.keyAt(0);
			cancelTask(taskId);
			count = futures.size();
		}
		
		return 0;
	}

	/**
	 * Stops the task's workers and deletes its block and task rows; the cached records and
	 * listener stay in memory. Always returns 0.
	 */
	@Override
	public final synchronized int getProgress(int taskId) {
		cancelFutures(taskId);
		deleteBlocksFromDb(taskId);
		deleteTaskFromDb(taskId);
		
		return 0;
	}
    
    /**
     * Returns 6 for an id that is not cached, otherwise the stored state.
     */
    private synchronized int getTaskState(int taskId) {
    	TaskRecord task = taskCache.get(taskId);
    	if(task == null) {
    		return 6;
		}
    	
        return task.getTaskStatus();
    }
    
    /**
     * Returns an empty string for an id that is not cached.
     */
    private synchronized String getTaskPath(int taskId) {
    	TaskRecord task = taskCache.get(taskId);
    	if(task == null) {
    		return "";
		}
    	
        return task.getFileSrc();
	}
    
    private synchronized void setTaskState(int taskId, int state) {
    	TaskRecord task = taskCache.get(taskId);
        if(null == task) {
        	return;
        }
        
        task.setTaskStatus(state);
    }
    
    /**
     * Only the first block whose finish is not 3 is examined: if it is 4 the task becomes 5,
     * otherwise the state is left alone; with every block at 3 the task becomes 4. For finishes 3,
     * 1, 4 the scan stops at 1 and nothing changes; for 3, 4 the task becomes 5.
     */
    private synchronized void refreshTaskState(int taskId) {
    	boolean success = true;
    	boolean failed = false;
    	List<BlockRecord> blocks = blockCache.get(taskId);
    	if(blocks == null || blocks.size() == 0) {
    		return;
    	}
    	// the first block that did not finish (3) decides; a 403 block (4) marks the task as 5
    	for(BlockRecord block : this.blockCache.get(taskId)) {
			if (block.finish == 3) {
				continue;
			} else if (block.finish == 4) {
				failed = true;
			}
			success = false;
			break;
		}
    	
		if (failed) {
			setTaskState(taskId, 5);
		} else if(success) {
			setTaskState(taskId, 4);
		}
    }

	/**
	 * Moves a task from state 1 to 2 and tells the listener; in any other state, including on
	 * repeated calls, it does nothing.
	 */
	@Override
	public final synchronized void onBlockComplete(int taskId) {
		//task complete
		int state = getTaskState(taskId);
		if(state != 1) {
			return;
		}
		
		setTaskState(taskId, 2);
		TransferListener listener = listeners.get(taskId);
		if(listener != null) {
			listener.onTaskStatus(taskId);
		}
	}
	
	/**
	 * Linear scan by block number; if several records share a number the last one wins, and null
	 * means no match or no cached blocks.
	 */
	private synchronized BlockRecord findBlock(int taskId, int number) {
		List<BlockRecord> blocks = blockCache.get(taskId);
		if(blocks == null) {
			return null;
		}
		BlockRecord findBlock = null;
		for(BlockRecord block : blocks) {
			if(block.number == number) {
				findBlock = block;
			}
		}
		return findBlock;
	}
	
	/**
	 * The cached record changes before the database write, so it keeps the new status even if the
	 * write fails.
	 */
	private synchronized void setBlockStatus(int taskId, int blockNumber, int status) {
		BlockRecord block = findBlock(taskId, blockNumber);
		if(block == null) {
			return;
		}
		
		block.finish = status;
		try{
			blockDao.updateFinish(taskId, blockNumber, status);
		}catch (Exception e) {
	    	if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "setBlockDbItemFinishStatus===>Exception: " + e.getMessage());
    		}
    	}
	}
	
	/**
	 * Adds to the cached record only; the value reaches the database through updateBlockSizeToDb
	 * or updateBlocksToDb.
	 */
	private synchronized void addBlockSize(int taskId, int blockNumber, long size) {
		BlockRecord block = findBlock(taskId, blockNumber);
		if(block == null) {
			return;
		}
		
		block.transferSize += size;
	}
	
	private synchronized void updateBlockSizeToDb(int taskId, int blockNumber) {
		BlockRecord block = findBlock(taskId, blockNumber);
		if(block == null) {
			return;
		}
		
		try{
			blockDao.updateTransferSize(taskId, blockNumber, block.transferSize);
		}catch (Exception e) {
	    	if(e.getMessage() != null){
    			KLog.error(KLogFeature.alone, "updateTransferedSizeToDb===>Exception: " + e.getMessage());
    		}
    	}
	}

	/**
	 * Called when a block ends. The worker's state maps to a block finish of 3 for 0, 4 for 403
	 * and 1 for anything else, and any non-zero state is also passed to the listener. After the
	 * block's size and status are saved, nothing more happens while another block is still 2.
	 */
	@Override
	public final synchronized void onBlockData(int taskId, int blockNumber, TransferTask task) {
		
		TransferListener listener = listeners.get(taskId);
		int status = 0;
		if(task.getState() == 0) {
			status = 3;
		} else {
			if(task.getState() == 403) {
				status = 4;
			} else {
				status = 1;
			}
			if(listener != null) {
				listener.onResult(taskId, task.getState());
			}
		}
		
		// The size accumulated by onBlockProgress is persisted before the status, so
		// computeTotalSize sees it after a reload.
		updateBlockSizeToDb(taskId, blockNumber);
		setBlockStatus(taskId, blockNumber, status);
		if(allBlocksDone(taskId)) {
			// all blocks settled: derive the task state and move the temp file into place on success
			refreshTaskState(taskId);
			
			// From here status holds the task state and may be replaced by 3 when the temporary
			// file is gone, 7 when the rename leaves no target file, or 8 when repairJpeg cannot
			// fix a mismatch; file checks run only when a listener is registered.
			status = getTaskState(taskId);
			if(listener != null) {
		    	if(status == 4) {
		    		String oldPath = getTaskPath(taskId);
		    		// E.g. /x/pic.jpg.cm_cache becomes /x/pic.jpg; every occurrence of the suffix
		    		// is removed.
		    		String newPath = oldPath.replace(".cm_cache", "");
		    		File oldFile = new File(oldPath);
		    		File newFile = new File(newPath);
		    			
		    		if(!oldFile.exists()) {
		    			status = 3;
		    		} else {
		    			DecryptStatus ds = task.getDecryptStatus();
		    			// A repaired decryption is moved into place without the MD5 check.
		    			if (DecryptStatus.REPAIRED == ds) {
		    				oldFile.renameTo(newFile);
		    				// The return value of renameTo is ignored; whether the target exists
		    				// decides success.
		    				if (!newFile.exists()) {
		    					status = 7;
	    						new PictureRestoreFailReport().reportPictureFail(10017,
	    							"文件重命名失败", oldPath);
		    				}
		    			} else {
		    				// If the MD5 cannot be computed or the task is no longer cached, no
		    				// branch below runs and status stays 4 without a rename.
		    				String filemd5 = Md5Utils.fileMd5(oldFile);
		    				TaskRecord taskinfo = taskCache.get(taskId);
							if (!TextUtils.isEmpty(filemd5) && null != taskinfo) {
								if (filemd5.equalsIgnoreCase(taskinfo.getMd5())) {
		    						oldFile.renameTo(newFile);
		    						if (!newFile.exists()) {
		    							status = 7;
		    							new PictureRestoreFailReport().reportPictureFail(10017,
		    								"文件重命名失败", oldPath);
		    						}
		    					} else if (!BitmapUtil.canDecodeImage(oldPath)) {
		    						boolean fixed = repairJpeg(oldPath);
									if (!fixed) {
										status = 8;
										new PictureRestoreFailReport().reportPictureFail(10015, 
											"下载后的文件不匹配, filemd5:" + filemd5 + " taskMd5:" 
											+ taskinfo.getMd5(), oldPath);
										// An unrepairable file is deleted, and status 8 then
										// removes the task records as well.
										oldFile.delete();
									} else {
										new PictureRestoreFailReport().reportPictureFail(10016, 
											"文件不匹配但是fixJfif成功" + ", filemd5:" + filemd5 + " taskMd5:" 
											+ taskinfo.getMd5(), oldPath);
										oldFile.renameTo(newFile);
										if (!newFile.exists()) {
											status = 7;
											new PictureRestoreFailReport().reportPictureFail(10017,
												"文件重命名失败", oldPath);
										}
									}
		    					} else {
		    						new PictureRestoreFailReport().reportPictureFail(10016, 
		    							"文件不匹配但是load成功, filemd5:" + filemd5 + " taskMd5:" + taskinfo.getMd5(), oldPath);
		    						oldFile.renameTo(newFile);
		    						if (!newFile.exists()) {
		    							status = 7;
		    							new PictureRestoreFailReport().reportPictureFail(10017,
		    								"文件重命名失败", oldPath);
		    						}
		    					}
		    				}
		    			}
		    		}
		    		
		    		// Every outcome other than 4 is also reported through onResult with -40000.
		    		if(4 != status){
		    			listener.onResult(taskId, -40000);
		    		}		    		
		    	}
	    		listener.onBlockStatus(taskId, status);
			}

			// Success (4) and an unrepairable file (8) drop the task rows; any other outcome keeps
			// them and only forgets the futures, so createBlockRunnables will accept the task
			// again.
			if(status == 4 || status == 8) {
				deleteBlocksFromDb(taskId);
				deleteTaskFromDb(taskId);
				cancelFutures(taskId);
			} else {
				clearFutures(taskId);
			}
		}
	}
	
	/**
	 * Searches the first 32 bytes for the JPEG marker; if it is found past the start, the bytes
	 * from it onward are copied to a .repair file that then replaces the original. Returns whether
	 * the path decodes as an image afterwards, so a file with the marker at offset 0, or without
	 * it, is judged as it is.
	 */
	private static boolean repairJpeg(String imagePath) {
		boolean ret = false;
		if (TextUtils.isEmpty(imagePath)) {
			return ret;
		}
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			return ret;
		}
		
		File tempFile = new File(imagePath + ".repair");
		
		RandomAccessFile raf = null;  
		BufferedOutputStream fw = null; 
		try {
			raf = new RandomAccessFile(imageFile, "r");
			byte[] b = new byte[32];
			raf.read(b, 0, b.length);
			String hexHead = StringUtils.toHexString(b);
			// drop any bytes in front of the JPEG SOI/APP0 marker
			int offset = hexHead.indexOf("ffd8ffe0");
			if (offset > 0) {
				// The hex string has two characters per byte, so a match at character 8 means the
				// marker starts at byte 4.
				raf.seek(offset >> 1);
				
				fw = new BufferedOutputStream(new FileOutputStream(tempFile)); 
				byte[] buff = new byte[1024];
				int len = -1;  
				while((len = raf.read(buff, 0, buff.length)) > 0) {  
					fw.write(buff, 0, len);  
				}
				// Flushed before the original is deleted and the copy renamed, because the stream
				// is only closed in the finally block.
				fw.flush();
				imageFile.delete();
				tempFile.renameTo(imageFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != fw) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ret = BitmapUtil.canDecodeImage(imagePath);
		
		return ret;
	}

	/**
	 * Adds the chunk to the task total and reports it with the file size, e.g. a total of 350 plus
	 * a 50-byte chunk reports 400; without a total entry nothing is reported. The block's own
	 * transferSize is increased either way.
	 */
	@Override
	public final synchronized void onBlockProgress(int taskId,  final int blockNumber, long transfer) 
	{	
		Long size = blockSizes.get(taskId);
		if(size != null) {
			size += transfer;
			blockSizes.put(taskId, size);
			TaskRecord task = taskCache.get(taskId);
	        TransferListener listener = listeners.get(taskId);

	        if(listener != null && task != null) {
	        	listener.onProgress(taskId, task.getFileSize(), size);
	        }
		}
        
        addBlockSize(taskId, blockNumber, transfer);
	}
}
