/*
 * Holds the outcome of one delete call: the code and message from ErrorInfo, the deleted and
 * failed ids in the order they arrived, and an optional time text that ItemDeleter uses as the
 * request id.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.net.request.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

final class DeleteResult extends ErrorInfo {
	final ItemDeleter owner;
	
	private List<String> successes = new ArrayList<String>();
    private List<String> failures = new ArrayList<String>();
    
    private String time = null;
	
	DeleteResult(ItemDeleter owner) {
		this.owner = owner;
	}
	
	public void addSuccess(String id) {
		successes.add(id);
	}
	
	public List<String> getSuccesses() {
		return successes;
	}
	
	public void addFailure(String id) {
		failures.add(id);
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTime() {
		return time;
	}
}
