/*
 * Turns a JSON reply into an ExtraParams. It records the "error" code and keeps "message" when it
 * is nonzero; otherwise each "data" entry's key and url go to putHeader, and the top-level
 * "secure_key" goes to setSource.
 */
package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.request.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KeyUrlResponseParser
{
  final BackupClient client;

  private KeyUrlResponseParser(BackupClient paramBackupClient)
  {
    this.client = paramBackupClient;
  }

  KeyUrlResponseParser(BackupClient paramBackupClient, byte paramByte)
  {
    this(paramBackupClient);
  }

  public final ExtraParams parse(String paramString)
  {
    ExtraParams localExtraParams = new ExtraParams(this.client, (byte) 0);
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      int code = localJSONObject1.getInt("error");
      localExtraParams.setCode(code);
      if(code != 0)
    	localExtraParams.setMessage(localJSONObject1.getString("message"));
      else
      {
    	  JSONArray arr = localJSONObject1.getJSONArray("data");
    	  if(arr != null)
    	  {
    		  String key = null;
    		  String url = null;
    		  JSONObject obj = null;
    		  for(int i = 0; i < arr.length(); i++)
    		  {
    			  obj = arr.getJSONObject(i);
    			  // Both are reset per entry so a value from the previous element never carries
    			  // over into this one.
    			  key = null;
    			  url = null;
    			  if(!obj.isNull("key"))
    				  key = obj.getString("key");
    			  if(!obj.isNull("url"))
    				  url = obj.getString("url");
    			  // Entries where either field is absent or JSON null are skipped; e.g.
    			  // {"key":"a"} with no url adds nothing.
    			  if(key != null && url != null)
    				  localExtraParams.putHeader(key, url);
    		  }
    	  }
    	  // isNull is true both for an absent key and for JSON null, so setSource only gets a real
    	  // value.
    	  if(!localJSONObject1.isNull("secure_key"))
    		  localExtraParams.setSource(localJSONObject1.getString("secure_key"));
      }
    }
    catch (JSONException localJSONException)
    {
      // A malformed reply is logged and the partly filled object is still returned.
      KLog.error(KLog.KLogFeature.backup, 
		"BackupTransfer.BackupJsonParser.parseJson " + localJSONException.getMessage()) ;
    }
    return localExtraParams;
    
  }
}
