/*
 * Reads a sync-status response with org.json and reports one ResultStatus per data type present.
 * parseSyncStatus returns the top-level error code, and only when that code is 0 does it look
 * inside "data" and put an entry into the caller's map for each known section that is a JSON
 * object. Unparsable JSON, an "error" that getInt rejects, or a missing "data" object all give
 * -10.
 */
package com.drarivik.kbackup.net.parser;

import java.util.Map;

import com.drarivik.kbackup.net.request.ResultStatus;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncStatusParser {

	public static int parseSyncStatus(String response, Map<Integer, ResultStatus> map) {
		int result = -10;
		ResultStatus m_status = new ResultStatus();
		try {
			JSONObject jsonObj = new JSONObject(response);
			result = jsonObj.getInt("error");
			// A non-zero error is returned as it is and the map is left unchanged.
			if(result == 0 ){
				JSONObject recorJson = jsonObj.optJSONObject("data");
				if(recorJson == null){
					result = -10;
					return result;
				}

				JSONObject tmpJson = recorJson.optJSONObject("contact");
				if (tmpJson != null) {
					// Each section's code defaults to -1 when its "error" is missing, and its
					// "time" text becomes the status message.
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					// Section names map to fixed keys: contact 1, contactg 17, calllog 3, clock 9,
					// bookmark 10, dictionary 7, mms 16, sms 2. Map.put overwrites any entry
					// already under that key.
					map.put(1, m_status);
				}

				tmpJson = recorJson.optJSONObject("contactg");
				// Sections that are absent or not objects add nothing to the map.
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(17, m_status);
				}

				tmpJson = recorJson.optJSONObject("calllog");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(3, m_status);
				}

				tmpJson = recorJson.optJSONObject("clock");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(9, m_status);
				}

				tmpJson = recorJson.optJSONObject("bookmark");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(10, m_status);
				}

				tmpJson = recorJson.optJSONObject("dictionary");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(7, m_status);
				}

				tmpJson = recorJson.optJSONObject("mms");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(16, m_status);
				}

				tmpJson = recorJson.optJSONObject("sms");
				if (tmpJson != null) {
					int error = tmpJson.optInt("error", -1);
					String timestamp = tmpJson.optString("time", null);
					m_status = new ResultStatus();
					m_status.setCode(error);
					m_status.setMessage(timestamp);
					map.put(2, m_status);
				}
			}
		} catch (JSONException e) {
			result = -10;
		}

		return result;
	}

}
