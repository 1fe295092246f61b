/*
 * Shows the storage tip when the foreground changes from an app in the fixed gallery package list
 * to any app not in it. onComponentChanged must see every change so that currentPackage holds the
 * previous foreground package.
 */
package com.drarivik.kbackup.videomove.tip;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;

public final class GalleryAppWatcher {
	public static String[] galleryPackages = { "com.miui.gallery", "com.htc.album", "com.asus.ephoto",
			"com.android.gallery3d", "com.sonyericsson.album", "com.sec.android.gallery3d", "com.lenovo.scg",
			"com.google.android.gallery3d", "com.meizu.media.gallery", "com.oppo.gallery3d" };
	
	private final HashSet<String> galleryPackageSet = new HashSet<String>();
	private final Context context;
	private String currentPackage;
	
	/**
	 * Field initializers run before this body, so the set exists when loadGalleryPackages fills
	 * it. The static array is copied once, so later edits to it do not affect this watcher.
	 */
	public GalleryAppWatcher(Context context) {
		loadGalleryPackages();
		currentPackage = "";
		this.context = context;
	}
	
	private void loadGalleryPackages() {
		for (String pkg : galleryPackages) {
			galleryPackageSet.add(pkg);
		}
	}
	
	private boolean isGalleryPackage(String packageName) {
		return galleryPackageSet.contains(packageName);
	}
	
	public final void onComponentChanged(ComponentName componentName) {
		String newPackage = componentName.getPackageName();
		
		if ((!currentPackage.equals(newPackage)) && (isGalleryPackage(currentPackage)) && (!isGalleryPackage(newPackage))) {
			currentPackage = newPackage;
			VideoMoveTipManager.getInstance().showStorageTip();
		}
		
		if ((!currentPackage.equals(newPackage)) && (isGalleryPackage(newPackage)) && (!isGalleryPackage(currentPackage))) {
			currentPackage = newPackage;
		}
		
		currentPackage = newPackage;
	}
}
