/*
 * Parses a JSON reply into a MapResponse, recording the "error" code and, when it is nonzero, the
 * "message"; on success it maps each "data" entry's md5 to its url.
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.request.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapResponseParser
{
  final BackupClient client;

  private MapResponseParser(BackupClient paramBackupClient)
  {
    this.client = paramBackupClient;
  }

  MapResponseParser(BackupClient paramBackupClient, byte paramByte)
  {
    this(paramBackupClient);
  }

  public final MapResponse parse(String paramString)
  {
    MapResponse localMapResponse = new MapResponse(this.client, (byte) 0);
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      int code = localJSONObject1.getInt("error");
      localMapResponse.setCode(code);
      if(code != 0)
    	localMapResponse.setMessage(localJSONObject1.getString("message"));
      else
      {
    	  JSONObject obj = null;
    	  JSONArray arr = localJSONObject1.getJSONArray("data");
    	  if(arr != null)
    	  {
    		  String md5 = null;
    		  String url = null;
    		  for(int i = 0; i < arr.length(); i++)
    		  {
    			  obj = arr.getJSONObject(i);
    			  // Reset per element so a field missing here is not filled from the previous
    			  // entry.
    			  md5 = null;
    			  url = null;
    			  if(!obj.isNull("md5"))
    				  md5 = obj.getString("md5");
    			  if(!obj.isNull("url"))
    				  url = obj.getString("url");
    			  // Only entries with both fields non-null reach putPair, which also drops empty
    			  // strings; a later entry with the same md5 overwrites the earlier url.
    			  if(md5 != null && url != null)
    				  localMapResponse.putPair(md5, url);
    		  }
    	  }
      }
    }
    catch (JSONException localJSONException)
    {
      // A malformed reply is logged instead of thrown; callers get the response holding only the
      // pairs added before the failure.
      KLog.error(KLog.KLogFeature.backup, 
		"BackupTransfer.BackupJsonParser.parseJson " + localJSONException.getMessage()) ;
    }
    return localMapResponse;
    
  }
}
