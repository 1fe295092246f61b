/*
 * Exports and imports lists of compressed pictures for a package as JSON files named
 * ".cm_compression" in each included directory under every storage root. The constructor gathers
 * the storage roots once into dirPrefixes. Export joins each root with each include path of the
 * package's rule, takes the package's compressed pictures from PictureDAO whose hash value is an
 * existing file under that directory, and writes one file per directory. Import reads those files
 * back and marks each entry as compressed in PictureDAO; importSlimCompression does the same from
 * a single file under KPictureDef.backupDir. CompressionEntry carries each record between the
 * files and the database.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.StoragePathFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PictureCompressionConfigHandler
{
  private static PictureCompressionConfigHandler instance;
  private List<String> dirPrefixes = null;
  private PackageRuleStore ruleStore;
  private StoragePathFinder storageUtils = null;
  private PictureDAO pictureDb;
  
  private PictureCompressionConfigHandler(Context paramContext)
  {
    this.ruleStore = PackageRuleStore.getInstance(paramContext);
    PictureDAO localPictureDAO = PictureDAO.getInstance(paramContext);
    this.pictureDb = localPictureDAO;
    StoragePathFinder localStoragePathFinder = new StoragePathFinder();
    this.storageUtils = localStoragePathFinder;
    loadDirPrefixes();
  }
  
  // Collects the storage roots, each ending with a slash.
  private void loadDirPrefixes()
  {
    // Called only from the constructor, so the list is filled once.
    if (this.dirPrefixes == null) {
      this.dirPrefixes = new ArrayList();
    }
    List localList = this.storageUtils.getStoragePaths();
    // A null or empty root list leaves dirPrefixes empty, which makes both exportCompression() and
    // importCompression() return false.
    if ((localList != null) && (!localList.isEmpty()))
    {
      Iterator localIterator = localList.iterator();
      for (;;)
      {
        if (!localIterator.hasNext()) {
          return;
        }
        String str = (String)localIterator.next();
        boolean bool = TextUtils.isEmpty(str);
        if (!bool)
        {
          bool = str.endsWith("/");
          if (!bool)
          {
            List localList2 = this.dirPrefixes;
            String str2 = str + "/";
            // Example: "/storage/emulated/0" is stored as "/storage/emulated/0/".
            localList2.add(str2);
          }
          else
          {
            List localList3 = this.dirPrefixes;
            localList3.add(str);
          }
        }
      }
    }
  }
  
  private static String joinDirPath(String paramString1, String paramString2)
  {
    // No separator is added: ("/sdcard/", "DCIM/") gives "/sdcard/DCIM/", while an empty include
    // path or "/" gives the root unchanged.
    return ((!TextUtils.isEmpty(paramString2)) && (!"/".equals(paramString2))) ? paramString1.concat(paramString2) : paramString1;
  }
  
  public static PictureCompressionConfigHandler getInstance(Context paramContext)
  {
    // The first caller's context builds the instance, and the context passed in later calls is
    // ignored.
    if (instance == null)
    {
      PictureCompressionConfigHandler localPictureCompressionConfigHandler = new PictureCompressionConfigHandler(paramContext);
      instance = localPictureCompressionConfigHandler;
    }
    return instance;
  }
  
  private List<CompressionEntry> readCompressionFile2(String paramString1, String paramString2)
  {
    ArrayList<CompressionEntry> localArrayList = new ArrayList<CompressionEntry>();
    File localFile = new File(paramString1, paramString2);
    // A missing file gives an empty list, and so does an empty one, since its text does not parse
    // as a JSON array.
    if (localFile.exists())
    {
      FileInputStream localFileInputStream = null;
      try
      {
        localFileInputStream = new FileInputStream(localFile);
        // The buffer is sized from available() and filled with a single read, so the whole file is
        // expected to fit in memory.
        byte[] arrayOfByte = new byte[localFileInputStream.available()];
        localFileInputStream.read(arrayOfByte);
        String str = EncodingUtils.getString(arrayOfByte, "UTF-8");
        JSONArray localJSONArray = new JSONArray(str);
        for (int j = 0; j < localJSONArray.length(); j++)
        {
          JSONObject localJSONObject = localJSONArray.getJSONObject(j);
          CompressionEntry localCompressionEntry = new CompressionEntry(this);
          localCompressionEntry.setName(localJSONObject.optString("name"));
          localCompressionEntry.setSize(localJSONObject.optLong("size"));
          if (!TextUtils.isEmpty(localJSONObject.optString("path"))) {
            localCompressionEntry.setPath(localJSONObject.optString("path"));
          }
          localArrayList.add(localCompressionEntry);
        }
      }
      catch (Exception localException)
      {
        String str3 = localException.getMessage();
        KLog.error(KLog.KLogFeature.savespace, "PictureCompressionConfigHandler:readCompressionFile() read file error." + str3);
      }
      finally
      {
        if (localFileInputStream != null)
        {
          try
          {
            localFileInputStream.close();
          }
          catch (IOException localIOException)
          {
            String str4 = localIOException.getMessage();
            KLog.error(KLog.KLogFeature.savespace, "PictureCompressionConfigHandler:readCompressionFile() close fileInputStream error." + str4);
          }
        }
      }
    }
    return localArrayList;
  }
  
  private static void writeCompressionFile2(String paramString, List<CompressionEntry> paramList)
  {
    File localFile = new File(paramString, ".cm_compression");
    if (localFile.exists()) {
      // An existing list is removed before writing, so if the write fails the directory is left
      // with an empty, partial or missing file.
      localFile.delete();
    }
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(localFile);
      JSONArray localJSONArray = new JSONArray();
      // Entries are written in list order, one JSON object each, as a single UTF-8 array.
      for (CompressionEntry localCompressionEntry : paramList) {
        localJSONArray.put(localCompressionEntry.toJson());
      }
      byte[] arrayOfByte = localJSONArray.toString().getBytes("UTF-8");
      localFileOutputStream.write(arrayOfByte);
    }
    catch (Exception localException)
    {
      String str1 = localException.getMessage();
      KLog.error(KLog.KLogFeature.savespace, "PictureCompressionConfigHandler:writeCompressionFile() write file error." + str1);
    }
    finally
    {
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
          String str2 = localIOException.getMessage();
          KLog.error(KLog.KLogFeature.savespace, "PictureCompressionConfigHandler:writeCompressionFile() close fileOutputStream error." + str2);
        }
      }
    }
  }
  
  // Writes a compression list into every included directory that holds compressed pictures of the package.
  public final boolean exportCompression(String paramString)
  {
    boolean bool = false;
    PackageRule localPackageRule = this.ruleStore.findRule(paramString);
    // The result is true whenever the rule, its include paths and the storage roots all exist,
    // even if no file ends up written.
    if ((localPackageRule != null) && (!CollectionUtils.isMapEmpty(localPackageRule.getIncludePaths()))
        && (this.dirPrefixes != null) && (!this.dirPrefixes.isEmpty()))
    {
      HashMap<String, List<CompressionEntry>> localHashMap = new HashMap<String, List<CompressionEntry>>();
      // One query is reused for every directory.
      List<Picture> localList2 = this.pictureDb.queryCompressedForPackage(paramString);
      for (String str3 : this.dirPrefixes)
      {
        for (String str5 : localPackageRule.getIncludePaths().keySet())
        {
          String str2 = joinDirPath(str3, str5);
          File localFile = new File(str2, ".cm_compression");
          // The old list is removed from every candidate directory, so a directory with no
          // matching picture is left without a list.
          if (localFile.exists()) {
            localFile.delete();
          }
          for (Picture localPicture : localList2)
          {
            CompressionEntry localCompressionEntry = new CompressionEntry(this);
            localCompressionEntry.setName(localPicture.getName2());
            // The size field takes the picture's modified time; importCompression() later passes
            // this value as the size argument of markCompressed().
            localCompressionEntry.setSize(localPicture.getModifiedTime2());
            String str4 = localPicture.getHashValue();
            // The hash value is used as a file path: with directory "/sdcard/DCIM/", the file
            // "/sdcard/DCIM/a.jpg" matches and so does any file in its subdirectories, but only if
            // the file still exists.
            if ((!TextUtils.isEmpty(str4)) && (str4.startsWith(str2)) && (FileOps.fileExists(str4)))
            {
              if (!localHashMap.containsKey(str2)) {
                localHashMap.put(str2, new ArrayList<CompressionEntry>());
              }
              // A picture that matches several directories gets its own entry in each of them.
              localHashMap.get(str2).add(localCompressionEntry);
            }
          }
        }
      }
      // Only directories with at least one matching picture get a new file.
      for (String str1 : localHashMap.keySet()) {
        writeCompressionFile2(str1, localHashMap.get(str1));
      }
      bool = true;
    }
    return bool;
  }
  
  public final boolean importCompression(String paramString)
  {
    boolean bool = false;
    PackageRule localPackageRule = this.ruleStore.findRule(paramString);
    if ((localPackageRule != null) && (!CollectionUtils.isMapEmpty(localPackageRule.getIncludePaths()))
        && (this.dirPrefixes != null) && (!this.dirPrefixes.isEmpty()))
    {
      ArrayList<CompressionEntry> localArrayList = new ArrayList<CompressionEntry>();
      // Lists from all directories are gathered first, so an entry found in several files is
      // marked more than once.
      for (String str3 : this.dirPrefixes)
      {
        for (String str4 : localPackageRule.getIncludePaths().keySet()) {
          localArrayList.addAll(readCompressionFile2(joinDirPath(str3, str4), ".cm_compression"));
        }
      }
      for (CompressionEntry localCompressionEntry : localArrayList)
      {
        PictureDAO localPictureDAO = this.pictureDb;
        String str1 = localCompressionEntry.getName();
        long l = localCompressionEntry.getSize();
        String str2 = localCompressionEntry.getPath();
        // Each entry is marked under the package name passed in, not the one stored in the rule.
        localPictureDAO.markCompressed(paramString, str1, l, str2);
      }
      bool = true;
    }
    return bool;
  }
  
  public final boolean importSlimCompression(String paramString)
  {
    boolean bool;
    // Returns false unless external storage reports "mounted".
    if (!Environment.getExternalStorageState().equals("mounted"))
    {
      bool = false;
    }
    else
    {
      ArrayList<CompressionEntry> localArrayList = new ArrayList<CompressionEntry>();
      // A single slim list under KPictureDef.backupDir is read, with no rule lookup.
      List<CompressionEntry> localList = readCompressionFile2(KPictureDef.backupDir, "slim.cm_compression");
      // A missing slim file gives an empty list, so the method still returns true.
      localArrayList.addAll(localList);
      for (CompressionEntry localCompressionEntry : localArrayList)
      {
        PictureDAO localPictureDAO = this.pictureDb;
        String str1 = localCompressionEntry.getName();
        long l = localCompressionEntry.getSize();
        String str2 = localCompressionEntry.getPath();
        localPictureDAO.markCompressed(paramString, str1, l, str2);
      }
      bool = true;
    }
    return bool;
  }
}
