/*
 * Serves the ignore-manager remote interface by storing each path as a composite key of uid, list
 * type and path in the ignore items table. Type 1 backs the ignore calls and type 2 the exclude
 * calls. Every method fetches the table singleton from the stored context on each call.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kbackup.aidl.IgnoreManagerStub;
import com.drarivik.kbackup.database.IgnoreItemsTable;
import com.drarivik.kbackup.model.CompositeKey;

import java.util.ArrayList;
import java.util.List;

// Keeps two kinds of per-user path lists (key type 1 and key type 2) in the ignore table.
public final class RecordListStub extends IgnoreManagerStub {

	private Context context = null;
	
    public RecordListStub(Context context ) {
    	this.context = context;
    }
    
	@Override
	public final void setIgnoreList(int uid, List<String> values) throws RemoteException {
		// Every key is built first and then saved in one saveAll call; an empty list passes an
		// empty key list, and a null list throws from size() before the table is touched.
		List<CompositeKey> keyList = new ArrayList<CompositeKey>(values.size());
		
		for(String value : values) {
			CompositeKey key = new CompositeKey(uid,1,value);
			keyList.add(key);
		}
		
		IgnoreItemsTable.getInstance(this.context).saveAll(keyList);	
	}

	@Override
	public final void addIgnore(int uid, String path) throws RemoteException {
		CompositeKey key = new CompositeKey(uid,1,path);
		IgnoreItemsTable.getInstance(this.context).save(key);	
	}
	
	@Override
	public final List<String> getIgnoreList(int uid) throws RemoteException {
		// listKeys takes the list type first and the uid second, the reverse of the CompositeKey
		// constructor order.
		return IgnoreItemsTable.getInstance(this.context).listKeys(1,uid);		
	}

	@Override
	public final boolean isIgnored(int uid, String path) throws RemoteException {
		CompositeKey key = new CompositeKey(uid,1,path);
		return IgnoreItemsTable.getInstance(this.context).exists(key);
	}

	@Override
	public final void setExcludeList(int uid, List<String> values) throws RemoteException {
		List<CompositeKey> keyList = new ArrayList<CompositeKey>(values.size());
		
		for(String value : values) {
			CompositeKey key = new CompositeKey(uid,2,value);
			keyList.add(key);
		}
		
		IgnoreItemsTable.getInstance(this.context).saveAll(keyList);
	}

	@Override
	public final void removeIgnore(int uid, String path) throws RemoteException {
		CompositeKey key = new CompositeKey(uid,1,path);
		// Rows are deleted where unique_key equals the composite key's getKey() value, built from
		// the same uid, type 1 and path that addIgnore saves.
		IgnoreItemsTable.getInstance(this.context).deleteWhere("unique_key = ?", new String[] { key.getKey() });
	}
	
	@Override
	public final List<String> getExcludeList(int uid) throws RemoteException {
		return IgnoreItemsTable.getInstance(this.context).listKeys(2,uid);
	}

	@Override
	public final boolean isExcluded(int uid, String path) throws RemoteException {
		CompositeKey key = new CompositeKey(uid,2,path);
		return IgnoreItemsTable.getInstance(this.context).exists(key);
	}

}
