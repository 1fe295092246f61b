/*
 * Runs a worker thread that keeps a PNG icon file for each package under the app's files directory
 * in "PackageIcon/", and records each icon's path and label in PackageRuleStore. run() prepares a
 * Looper on the new thread and installs the handler that does all the work; requestMissingIcons()
 * posts a what=1 message carrying "package_name" for each rule that has no local icon path. For
 * what=1 the handler saves the installed app's icon, falls back to downloading the rule's icon
 * URL, and then stores the path and the app label. what=2 deletes the icon file. The handler field
 * stays null until run() has executed, so the thread must be started and its looper set up before
 * getHandler() or requestMissingIcons() is used.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.common.utils.FileUtils2;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.net.PackageIconTransfer;
import com.drarivik.kbackup.utils.PackageInfoCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class PackageIconCache extends Thread
{
  private Context context;
  private Handler handler;
  private String iconDir;
  /**
   * Package-private so that the anonymous handler created in run() can reach it through
   * PackageIconCache.this.
   */
  PackageIconTransfer iconFetcher;
  PackageRuleStore ruleStore;
  
  public PackageIconCache(Context paramContext)
  {
    this.context = paramContext;
    this.ruleStore = PackageRuleStore.getInstance(paramContext);
    this.iconFetcher = new PackageIconTransfer();
    // The directory ends with a slash, so iconPath() only has to append the package name and
    // ".png".
    this.iconDir = (this.context.getFilesDir().getPath() + "/PackageIcon/");
    File localFile = new File(this.iconDir);
    if (!localFile.exists()) {
      localFile.mkdir();
    }
  }
  
  public final void deleteIcon(String paramString)
  {
    // Only the file is removed. The result of delete() is ignored, so deleting an icon that does
    // not exist does nothing.
    new File(iconPath(paramString)).delete();
  }
  
  public final Handler getHandler()
  {
    return this.handler;
  }
  
  // Maps the lower-cased package name of every non-system app to its real name.
  static Map<String, String> installedUserPackages()
  {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    try
    {
      for (PackageInfo localPackageInfo : PackageInfoCache.getInstance().getInstalledPackages())
      {
        // Bit 0x1 is ApplicationInfo.FLAG_SYSTEM, so only apps without that bit are kept; for
        // example "com.Foo.App" is stored under the key "com.foo.app".
        if ((localPackageInfo.applicationInfo.flags & 0x1) <= 0)
        {
          String str1 = localPackageInfo.packageName;
          String str2 = str1.toLowerCase(Locale.US);
          localHashMap.put(str2, str1);
        }
      }
    }
    catch (Exception localException) {}
    // If listing the packages throws, the map is returned with whatever entries were added before
    // the failure, possibly none.
    return localHashMap;
  }
  
  /**
   * Returns false for a null drawable, for one that is not a BitmapDrawable (the cast throws and
   * is caught), or when saveBitmap fails.
   */
  private static boolean saveDrawable(Drawable paramDrawable, String paramString)
  {
    boolean bool = false;
    if (paramDrawable != null)
    {
      Bitmap localBitmap = null;
      try
      {
        localBitmap = ((BitmapDrawable)paramDrawable).getBitmap();
        bool = saveBitmap(localBitmap, paramString);
      }
      catch (Exception localException)
      {
        return bool;
      }
      finally
      {
        // The bitmap is recycled after every attempt, whether it succeeded or not, so the drawable
        // it came from is not meant to be drawn again.
        if ((localBitmap != null) && (!localBitmap.isRecycled())) {
          localBitmap.recycle();
        }
      }
    }
    return bool;
  }
  
  private static boolean saveBitmap(Bitmap paramBitmap, String paramString)
  {
    boolean bool = false;
    FileOutputStream localFileOutputStream = null;
    try
    {
      // A null or recycled bitmap gives false without creating a file.
      if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
      {
        localFileOutputStream = new FileOutputStream(paramString);
        // Success means the stream opened and compress returned without throwing. The quality
        // value has no effect on lossless PNG output.
        paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
        bool = true;
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      bool = false;
    }
    finally
    {
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.flush();
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
          // A failed flush or close counts as a failed save.
          bool = false;
        }
      }
    }
    return bool;
  }
  
  /**
   * Example: "com.foo" gives "<filesDir>/PackageIcon/com.foo.png". The name is used as given, so
   * its case decides the file name.
   */
  final String iconPath(String paramString)
  {
    return this.iconDir + paramString + ".png";
  }
  
  final Drawable loadAppIcon(String paramString)
  {
    // Any failure, such as a package that is not installed, gives null, which saveDrawable() turns
    // into false.
    try
    {
      PackageManager localPackageManager = this.context.getPackageManager();
      Drawable localDrawable = localPackageManager.getApplicationIcon(paramString);
      return localDrawable;
    }
    catch (Exception localException) {}
    return null;
  }
  
  final String loadAppLabel(String paramString)
  {
    try
    {
      PackageManager localPackageManager = this.context.getPackageManager();
      ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(paramString, 0);
      String str1 = localApplicationInfo.loadLabel(localPackageManager).toString();
      boolean bool = TextUtils.isEmpty(str1);
      // When the loaded label is empty, the PackageManager label is tried as well.
      if (bool)
      {
        PackageManager localPackageManager2 = this.context.getPackageManager();
        String str2 = localPackageManager2.getApplicationLabel(localApplicationInfo).toString();
        str1 = str2;
      }
      return str1;
    }
    catch (Exception localException) {}
    // An empty string on failure tells the handler to leave the rule's name unchanged.
    return "";
  }
  
  public final void requestMissingIcons()
  {
    // getAllRules() returns a copy, so the store can change while this loop posts its messages.
    Iterator localIterator = this.ruleStore.getAllRules().iterator();
    for (;;)
    {
      if (!localIterator.hasNext()) {
        return;
      }
      PackageRule localPackageRule = (PackageRule)localIterator.next();
      if (TextUtils.isEmpty(localPackageRule.getLocalIconPath()))
      {
        Message localMessage = Message.obtain(this.handler, 1);
        Bundle localBundle = new Bundle();
        String str = localPackageRule.getPackageName();
        localBundle.putString("package_name", str);
        localMessage.setData(localBundle);
        this.handler.sendMessage(localMessage);
      }
    }
  }
  
  public final void run()
  {
    // prepare() must run before the Handler is created so that the Handler binds to this thread's
    // looper; loop() then blocks and handles messages until the looper is quit.
    Looper.prepare();
    Handler local1 = new Handler()
    {
      public final void handleMessage(Message paramAnonymousMessage)
      {
        String str1 = paramAnonymousMessage.getData().getString("package_name");
        // Turns the lower-cased name back into the installed package's real case; system or
        // uninstalled packages keep the name they were sent with.
        String str2 = (String)PackageIconCache.installedUserPackages().get(str1);
        if (str2 != null) {
          str1 = str2;
        }
        switch (paramAnonymousMessage.what)
        {
        default: 
          return;
        case 1: 
          String str4 = PackageIconCache.this.iconPath(str1);
          // An existing icon file is not loaded again, but its path stays non-empty, so it is
          // still recorded below.
          if (!FileUtils2.exists2(str4))
          {
            Drawable localDrawable = PackageIconCache.this.loadAppIcon(str1);
            boolean bool2 = PackageIconCache.saveDrawable(localDrawable, str4);
            if (!bool2)
            {
              // Fall back to the icon from the rule's icon URL.
              PackageRule localPackageRule = PackageIconCache.this.ruleStore.findRule(str1);
              if (localPackageRule != null)
              {
                String str5 = localPackageRule.getIconUrl();
                bool2 = PackageIconCache.this.iconFetcher.downloadAndSave(str5, str4);
              }
            }
            if (!bool2) {
              // An empty path means neither the local icon nor the download worked, so no icon
              // path is recorded.
              str4 = "";
            }
          }
          if ((!TextUtils.isEmpty(str4)) && (!TextUtils.isEmpty(str1)))
          {
            PackageRuleStore localPackageRuleStore2 = PackageIconCache.this.ruleStore;
            // updateLabel() is what stores the icon path, in both the database and the cached
            // rule.
            String str6 = str1.toLowerCase();
            localPackageRuleStore2.updateLabel(str6, str4);
          }
          // The label is looked up even when no icon could be saved, and setRulePath() stores it
          // as the rule's name.
          String str3 = PackageIconCache.this.loadAppLabel(str1);
          if (!TextUtils.isEmpty(str3))
          {
            PackageIconCache.this.ruleStore.setRulePath(str1, str3);
            return;
          }
          return;
        case 2: 
          PackageIconCache.this.deleteIcon(str1);
          return;
        }
      }
    };
    this.handler = local1;
    Looper.loop();
  }
}
