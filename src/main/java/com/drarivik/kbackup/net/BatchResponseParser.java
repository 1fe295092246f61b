/*
 * Turns a JSON reply string into a BatchResponse. It reads the integer "error" field and keeps
 * "message" when that is nonzero; otherwise it copies the "success" and "fails" string arrays and
 * an optional "time".
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.request.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BatchResponseParser
{
  final BackupClient client;

  private BatchResponseParser(BackupClient paramBackupClient)
  {
    this.client = paramBackupClient;
  }

  BatchResponseParser(BackupClient paramBackupClient, byte paramByte)
  {
    this(paramBackupClient);
  }

  public final BatchResponse parse(String paramString)
  {
    BatchResponse localBatchResponse = new BatchResponse(this.client, (byte) 0);
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      int code = localJSONObject.getInt("error");
      localBatchResponse.setCode(code);
      // A nonzero code means the server reported an error, so only "message" is read and both
      // lists stay empty.
      if (code != 0)
      {
    	  localBatchResponse.setMessage(
    			  localJSONObject.getString("message"));
      }
      else
      {
    	  JSONArray arr = localJSONObject.getJSONArray("success");
    	  if(arr != null)
    	  {
    		  for(int i = 0; i < arr.length(); i++)
    			  localBatchResponse.addSuccess(arr.getString(i));
    	  }
    	  
    	  arr = localJSONObject.getJSONArray("fails");
    	  if(arr != null)
    	  {
    		  for(int i = 0; i < arr.length(); i++)
    			  localBatchResponse.addFailure(arr.getString(i));
    	  }
    	  
    	  // Time is set only when the key exists and is not JSON null; otherwise getTime keeps
    	  // returning null.
    	  if(localJSONObject.has("time")&&localJSONObject.has("time")
				&& localJSONObject.get("time") != JSONObject.NULL)
    	      localBatchResponse.setTime(localJSONObject.getString("time"));
      }

    }
    catch (JSONException localJSONException)
    {
      // Parse errors are logged, not thrown, and the response is still returned with whatever was
      // filled before the failure; e.g. a missing "fails" array keeps the successes already added
      // but leaves time unset.
      KLog.error(KLog.KLogFeature.backup, 
			"BackupTransfer.BackupJsonParser.parseJson "
			+ localJSONException.getMessage());
    }
    return localBatchResponse;
  }
}
