/*
 * Drives the server side of a file upload in two requests. applyUpload sends each file's md5,
 * size, encrypt flag and chunk list. It then fills each caller-owned FileInfo with the bucket key,
 * upload id, encryption key, need-upload flag and per-chunk URLs from the reply.
 * checkUploadComplete later sends one file's metadata, including the uploadid and bucket_key that
 * applyUpload stored, and reads back whether the server accepted it. Both build the same signed
 * form through buildCommonParams, post through requestWithRetry, and count JSON and HTTP failures
 * by code in the caller's errorCodes map.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUploadTransfer {

  private Context context = null;
  private HttpClient2 httpClient = null;
  private UserInfo userSession = null;

  private final static String uploadRequestUrl = HttpClient2.BASE_URL
      + "/file/upload/request";
  private final static String uploadCompleteUrl = HttpClient2.BASE_URL
      + "/file/upload/complete";

  public FileUploadTransfer(Context context) {
    this.context = context;
    httpClient = new HttpClient2();
    userSession = UserInfo.getInstance(context);
  }

  /**
   * Signs listStr with the account, token, device uuid, salt and a fresh millisecond timestamp.
   * The checksum of their concatenation becomes vc, and the same time string is sent as tstamp.
   * Every retry inside requestWithRetry reuses this list, so all attempts carry the same
   * timestamp.
   */
  private List<BasicNameValuePair> buildCommonParams(String listStr) {
    final String user = userSession.getAccountName();
    String token = userSession.getToken();
    String uuid = DeviceUtils.getUuid(context);
    String time = Long.toString(System.currentTimeMillis());
    // request signature over the parameters, the salt and the timestamp
    final String rawStr = listStr + user + token + uuid + "YOUR_VC_SALT"
        + time;
    String vc = Long.toString(DeviceUtils.checksum(rawStr.getBytes()));
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("list", listStr));
    params.add(new BasicNameValuePair("user", user));
    params.add(new BasicNameValuePair("token", token));
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("cnl", "1"));
    params.add(new BasicNameValuePair("tstamp", time));
    params.add(new BasicNameValuePair("vc", vc));
    return params;
  }

  /**
   * Serialises each file as {md5,size,encrypt,chunks:[{md5,offset,size}]}, with encrypt written as
   * 1 or 0. A file whose fields fail to serialise is left out of the array and counted as "10012",
   * so the list can be shorter than the input.
   */
  private static String buildListJson(List<FileInfo> fileInfoList,
      Map<String, Integer> errorCodes) {
    JSONArray filesJson = new JSONArray();
    for (FileInfo fileInfo : fileInfoList) {
      JSONObject fileJson = new JSONObject();
      try {
        fileJson.put("md5", fileInfo.getMd5());
        fileJson.put("size", fileInfo.getSize());
        fileJson.put("encrypt",
            fileInfo.isNeedEncrypt() ? 1 : 0);
        JSONArray blocksJSON = new JSONArray();
        List<BlockInfo> blockList = fileInfo.getBlocks();
        for (BlockInfo b : blockList) {
          JSONObject blockJSON = new JSONObject();
          blockJSON.put("md5", b.getMd5());
          blockJSON.put("offset", b.getOffset());
          blockJSON.put("size", b.getSize());
          blocksJSON.put(blockJSON);
        }
        fileJson.put("chunks", blocksJSON);
        filesJson.put(fileJson);
      } catch (JSONException e) {
        countError(errorCodes, "10012");
        KLog.error(KLog.KLogFeature.alone, "getListStr " + e);
      }
    }
    return filesJson.toString();
  }

  /**
   * Posts up to retry times and stops at the first 200 whose body is non-empty; a 200 with an
   * empty body, or any other status, is tried again. Only the last failure's code is counted, and
   * only once. Example with retry 3: 503, 503, then a 200 with an empty body returns status 200
   * with empty text and one count of "10014".
   */
  private Pair<Integer, String> requestWithRetry(String url,
      List<BasicNameValuePair> params, Map<String, Integer> errorCodes,
      int retry, boolean isUpload) {
    boolean requestOK = false;
    HttpResponse2 httpResponse = new HttpResponse2();
    int i = 0;
    String error = "";
    String jsonStr = "";
    // If retry is 0 no request is made and -1 is returned as the status.
    int statusCode = -1;
    while (i < retry) {
      statusCode = httpClient.postForm(null, url, params, httpResponse,
          null, isUpload);
      if (HttpStatus.SC_OK == statusCode) {
        byte[] bytes = httpResponse.getBody();
        if (null != bytes && 0 != bytes.length) {
          jsonStr = DeviceUtils.bytesToString(bytes, "UTF-8");
          requestOK = true;
          break;
        } else {
          error = "10014";
        }
      } else {
        error = String.valueOf(statusCode);
      }
      i += 1;
    }

    if (!requestOK) {
      countError(errorCodes, error);
    }

    Pair<Integer, String> result = new Pair<Integer, String>(statusCode,
        jsonStr);
    return result;
  }

  /**
   * Reads the urls array into BlockInfo objects, defaulting url and md5 to "" and offset and size
   * to 0; a null urls field gives an empty list. A block that fails is counted as "10016" and
   * dropped. A urls value that is not an array throws to the caller.
   */
  private static List<BlockInfo> parseBlocks(JSONObject info,
      Map<String, Integer> errorCodes) throws JSONException {
    List<BlockInfo> blocks = new ArrayList<BlockInfo>();
    JSONArray blocksJson;
    if (info.isNull("urls"))
      blocksJson = new JSONArray();
    else
      blocksJson = info.getJSONArray("urls");

    int bs = blocksJson.length();
    for (int i = 0; i < bs; i++) {
      try {
        JSONObject blockData = blocksJson.optJSONObject(i);
        if (null == blockData) {
          continue;
        }
        BlockInfo block = new BlockInfo();
        block.setUrl((blockData.isNull("url")) ? "" : blockData
            .getString("url"));
        block
            .setMd5((blockData.isNull("md5")) ? "" : blockData
                .getString("md5"));
        block
            .setOffset((blockData.isNull("offset")) ? 0L
                : blockData.getLong("offset"));
        block
            .setSize((blockData.isNull("size")) ? 0
                : blockData.getInt("size"));
        blocks.add(block);
      } catch (Exception e) {
        countError(errorCodes, "10016");
        KLog.error(KLog.KLogFeature.alone, "parseBlocks " + e);
      }
    }
    return blocks;
  }

  private int parseApplyUploadResponse(String jsonStr,
      Map<String, FileInfo> fileInfos, Map<String, Integer> errorCodes) {
    // Returns the server's error field, or -1 when the text is empty, the field is null, or the
    // JSON fails before the field is read.
    int errorCode = -1;
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (!jsonObject.isNull("error"))
          errorCode = jsonObject.getInt("error");
        JSONArray datas;
        if (jsonObject.isNull("data"))
          datas = new JSONArray();
        else
          datas = jsonObject.getJSONArray("data");
        int count = datas.length();
        for (int i = 0; i < count; i++) {
          JSONObject info = datas.optJSONObject(i);
          if (null == info) {
            continue;
          }
          try {
            // Reply entries are matched to the caller's map by md5; unmatched entries and entries
            // without an md5 are ignored.
            String key = (info.isNull("md5")) ? "" : info
                .getString("md5");
            if (fileInfos.containsKey(key)) {
              FileInfo fileInfo = fileInfos.get(key);
              String value = (info.isNull("bucket_key")) ? ""
                  : info.getString("bucket_key");
              fileInfo.setBucketKey(value);

              // A missing need_upload means the file must be uploaded, as does the value 1; any
              // other number clears the flag.
              boolean ivalue = (info.isNull("need_upload")) ? true
                  : (info.getInt("need_upload") == 1);
              fileInfo.setNeedUpload(ivalue);

              value = (info.isNull("uploadid")) ? "" : info
                  .getString("uploadid");
              fileInfo.setUploadId(value);
              value = (info.isNull("encrypt_key")) ? "" : info
                  .getString("encrypt_key");
              fileInfo.setEncryptKey(value);
              // The chunk list from the reply replaces the chunks the request was built from.
              fileInfo.setBlocks(parseBlocks(info, errorCodes));
            }
          } catch (JSONException e) {
            countError(errorCodes, "10016");
            KLog.error(KLog.KLogFeature.alone, "parseApplyUploadDatas " + e);
          }
        }
      } catch (JSONException e) {
        countError(errorCodes, "10016");
        KLog.error(KLog.KLogFeature.alone, "parseApplyUploadResponse " + e);
      }
    }
    return errorCode;
  }

  /**
   * Adds one to the count for error, starting at 0 when the code is absent.
   */
  private static void countError(Map<String, Integer> codes, String error) {
    int value = 0;
    if (codes.containsKey(error)) {
      value = codes.get(error);
    }
    value += 1;
    codes.put(error, value);
  }

  /**
   * 申请上传多个文件
   * 
   * @param fileInfos
   * @param errorCodes
   * @return int
   */
  public final int applyUpload(Map<String, FileInfo> fileInfos,
      Map<String, Integer> errorCodes) {
    // The list is built from each FileInfo's own md5, while the reply is matched against the map
    // keys, so the keys must equal those md5s for any file to be updated.
    String listStr = buildListJson(new ArrayList<FileInfo>(fileInfos.values()),
        errorCodes);
    List<BasicNameValuePair> params = buildCommonParams(listStr);

    // Three attempts, without the isUpload flag.
    Pair<Integer, String> result = requestWithRetry(uploadRequestUrl, params,
        errorCodes, 3, false);
    // On a 200 the result is the server's error field, or -1 from parsing. Otherwise it is the
    // HTTP status itself (for example 500), so callers receive both kinds of code in one int.
    return result.first == HttpStatus.SC_OK ? parseApplyUploadResponse(
        result.second, fileInfos, errorCodes) : result.first;
  }

  /**
   * JSONObject.put with a null value removes the name, so this keeps each field present in the
   * request as "".
   */
  private static String nullToEmpty(String value) {
    return (null == value) ? "" : value;
  }

  private static String buildUploadCompleteJson(List<FileInfo> files,
      Map<String, Integer> codes) {
    JSONArray listJSON = new JSONArray();
    for (FileInfo meta : files) {
      JSONObject metaJSON = new JSONObject();
      try {
        metaJSON.put("md5", meta.getMd5());
        metaJSON.put("size", meta.getSize());
        metaJSON.put("fname", nullToEmpty(meta.getName()));
        metaJSON.put("ftype", meta.getType());
        metaJSON.put("uploadid",
            nullToEmpty(meta.getUploadId()));
        metaJSON.put("bucket_key",
            nullToEmpty(meta.getBucketKey()));
        metaJSON.put("md5_encrypt",
            nullToEmpty(meta.getMd5Encrypt()));
        metaJSON.put("encrypt_key", nullToEmpty(meta.getEncryptKey()));
        listJSON.put(metaJSON);
      } catch (JSONException e) {
        countError(codes, "10012");
        KLog.error(KLog.KLogFeature.alone, "getUploadCompleteList " + e);
      }
    }
    return listJSON.toString();
  }

  private Map<String, Boolean> parseUploadCompleteResponse(String raw,
      Map<String, Integer> codes) {
    Map<String, Boolean> results = new HashMap<String, Boolean>();
    try {
      JSONObject responseJSON = new JSONObject(raw);
      JSONArray dataJSON;
      if (responseJSON.isNull("data"))
        dataJSON = new JSONArray();
      else
        dataJSON = responseJSON.getJSONArray("data");
      int count = dataJSON.length();
      for (int i = 0; i < count; i++) {
        JSONObject itemJSON = dataJSON.optJSONObject(i);
        if (null == itemJSON) {
          continue;
        }
        try {
          String md5 = (itemJSON.isNull("md5")) ? "" : itemJSON
              .getString("md5");
          // Status 0 means success, and a missing status or any other value means failure. An item
          // with a null md5 is stored under "".
          boolean success = (itemJSON.isNull("status")) ? false
              : (itemJSON.getInt("status") == 0);
          results.put(md5, success);
        } catch (JSONException e) {
          countError(codes, "10015");
          KLog.error(KLog.KLogFeature.alone, "parseUploadCompleteDatas " + e);
        }
      }
    } catch (JSONException e) {
      countError(codes, "10015");
      KLog.error(KLog.KLogFeature.alone, "parseUploadCompleteReaponse " + e);
    }
    return results;
  }

  /**
   * 校验上传文件完整性
   * 
   * @param fileInfo
   * @param errorCodes
   * @return boolean
   */
  public final boolean checkUploadComplete(FileInfo fileInfo,
      Map<String, Integer> errorCodes) {
    // A null file returns false and nothing is counted.
    if (null == fileInfo) {
      return false;
    }

    List<FileInfo> fileList = new ArrayList<FileInfo>();
    fileList.add(fileInfo);

    Map<String, Boolean> result = new HashMap<String, Boolean>();
    if (ValidityUtils.isListNotEmpty(fileList)) {
      String listStr = buildUploadCompleteJson(fileList, errorCodes);
      List<BasicNameValuePair> params = buildCommonParams(listStr);
      // Five attempts with the isUpload flag set, against three without it in applyUpload.
      Pair<Integer, String> ret = requestWithRetry(uploadCompleteUrl, params,
          errorCodes, 5, true);
      // Empty reply text, whether from failed attempts or an empty 200 body, leaves result empty,
      // and the method returns false.
      if (!TextUtils.isEmpty(ret.second)) {
        result = parseUploadCompleteResponse(ret.second, errorCodes);
      }
    }
    boolean flag = result.isEmpty();
    // True only when the reply lists this file's md5 with status 0; a reply that names only other
    // files, or gives this one a nonzero status, yields false.
    return flag ? false : Boolean.TRUE.equals(result.get(fileInfo.getMd5()));
  }
}
