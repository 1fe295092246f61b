/*
 * Turns the JSON text of a delete reply into a DeleteResult tied to the calling ItemDeleter. A
 * non-zero "error" keeps only the code and the "message" text. Zero collects the "success" and
 * "fails" id lists and an optional "time". A JSONException is logged, and the result filled so far
 * is still returned, so callers always get a non-null object.
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.net.request.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeleteResponseParser {
	final ItemDeleter owner;
	
	DeleteResponseParser(ItemDeleter owner) {
		this.owner = owner;
	}
	
	public final ErrorInfo parseResponse(String responseText) {
		DeleteResult delResult = new DeleteResult(this.owner);
		
		try {
			JSONObject jsonObject = new JSONObject(responseText);
			// "error" is read before anything else, so a body without it throws before any code is
			// set on the result.
			int error = jsonObject.getInt("error");
			
			delResult.setCode(error);
			if(error != 0) {
				delResult.setMessage(jsonObject.getString("message"));
			}
			else {
				int i = 0;
				
				JSONArray jsonArray = jsonObject.getJSONArray("success");
				if(jsonArray != null) {
			        for (i = 0; i < jsonArray.length(); i++) {
			        	delResult.addSuccess(jsonArray.getString(i));
			        }
				}
			        
			    jsonArray = jsonObject.getJSONArray("fails");
			    if(jsonArray != null) {
			        for (i = 0; i < jsonArray.length(); i++) {
			        	delResult.addFailure(jsonArray.getString(i));
			        }
			    }
			    
			    // "time" is optional; a missing key or a JSON null leaves the result's time at
			    // null.
			    if(jsonObject.has("time") && jsonObject.get("time") != JSONObject.NULL) {
			    	delResult.setTime(jsonObject.getString("time"));
			    }
			}	            
		} catch (JSONException e) {
			KLog.error(KLogFeature.delete, "BackupTransfer.BackupJsonParser.parseJson " + e.getMessage());
		}
		
		return delResult;
	}
}
