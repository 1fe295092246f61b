/*
 * Tracks changes of the foreground package against the set of apps that handle image capture
 * requests. Entering a camera app from another app records the image count through
 * VideoMoveTipManager.updateCount. Leaving one for a non-camera app asks the manager to show the
 * new video tip. The set is built once, in the constructor.
 */
package com.drarivik.kbackup.videomove.tip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.List;

public final class CameraAppWatcher {
	private final Context context;
	private String currentPackage;
	private final HashSet<String> cameraPackages = new HashSet<String>();
	
	public CameraAppWatcher(Context context) {
		this.context = context;
		
		currentPackage = "";
		
		this.loadCameraPackages();
	}
	
	/**
	 * Any activity that resolves the default image capture intent counts. If the query throws, the
	 * set keeps what was added so far, and an empty set means no change is treated as a camera
	 * switch.
	 */
	private void loadCameraPackages() {
		try {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			PackageManager pkgManager = context.getPackageManager();
			List<ResolveInfo> list = pkgManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if ((list == null) || list.size() <= 0) {
				return;
			}

			for (int i = 0, count = list.size(); i < count; i++) {
				ResolveInfo resolveInfo = list.get(i);
				if ((resolveInfo == null) || (resolveInfo.activityInfo == null)) {
					continue;
				}

				String packageName = resolveInfo.activityInfo.packageName;
				if ((packageName != null) && (!this.cameraPackages.contains(packageName))) {
					this.cameraPackages.add(packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isCameraPackage(String name) {
		return cameraPackages.contains(name);
	}
	
	public final void onComponentChanged(ComponentName componentName) {
		String newPackage = componentName.getPackageName();
		
		// Updating currentPackage inside each branch makes the second test fail once the first has
		// fired, so one change triggers at most one action.
		if ((!currentPackage.equals(newPackage)) && (isCameraPackage(currentPackage)) && (!isCameraPackage(newPackage))) {
			currentPackage = newPackage;
			VideoMoveTipManager.getInstance().showNewVideoTip();
		}
		
		if ((!currentPackage.equals(newPackage)) && (isCameraPackage(newPackage)) && (!isCameraPackage(currentPackage))) {
			currentPackage = newPackage;
			VideoMoveTipManager.getInstance().updateCount();
		}
		
		currentPackage = newPackage;
	}
}
