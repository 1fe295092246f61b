/*
 * Builds, caches and can roll back the list of picture-directory items for one group. The first
 * getItems call asks the engine for every package name and skips those with no pictures. It fills
 * each remaining item with totals, display name, icon, fresh engine counts and previews, then
 * orders the list with "camera" first and the rest newest first. Later calls return the cached
 * list whatever backupMode they pass.
 */
package com.drarivik.kbackup.adapter;

import android.text.TextUtils;

import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PictureDirGroup {

    private BackupEngineClient engine;

    private List<PictureDirItem> items;

    public PictureDirGroup() {
        engine = BackupEngineClient.getInstance();
    }

    /**
     * Does nothing before the items are built; items that have no snapshot are left unchanged by
     * restore.
     */
    public final void restoreItems() {
        if (items == null) {
            return;
        }
        for (PictureDirItem item : items) {
            item.restore();
        }
    }

    /**
     * backupMode affects only the first call, because the built list is cached in items.
     */
    public final List<PictureDirItem> getItems(boolean backupMode) {
        if (items == null) {
            List<PictureDirItem> allChildren = new ArrayList<PictureDirItem>();
            for (String pkg : engine.getPackageNames()) {
                PictureDirItem child = new PictureDirItem();
                long[] counts = engine.getStatsByPackage(pkg,
                        PictureDirExpandableAdapter.stateFor(backupMode));
                // Packages whose engine count is zero get no row at all.
                if (counts[0] == 0) {
                    child = null;
                } else {
                    // State 2 makes getCounts use engine counts; the forced load fills that cache
                    // straight away.
                    child.state = 2;
                    child.path = pkg;
                    child.totalCount = counts[0];
                    child.totalSize = counts[1];
                    child.displayName = PictureDirs.getRuleDisplayName(pkg);
                    child.icon = PictureDirs.getRuleIcon(pkg);
                    child.loadCounts(true, backupMode);
                    child.previews = engine.getPictureListPaged(pkg, PictureDirExpandableAdapter
                            .stateFor(backupMode), 0, 11);
                }
                if (child != null) {
                    allChildren.add(child);
                }
            }
            buildItems(allChildren);
        }
        return items;
    }

    /**
     * Only one "camera" entry is moved to the front: the search runs from the end and stops at the
     * first match.
     */
    private void buildItems(List<PictureDirItem> children) {
        items = new ArrayList<PictureDirItem>();
        PictureDirItem camera = null;
        int index;
        for (index = children.size() - 1; index >= 0; index--) {
            PictureDirItem child = children.get(index);
            if (TextUtils.equals(child.path, "camera")) {
                camera = child;
                children.remove(index);
                break;
            }
        }
        if (camera != null) {
            items.add(camera);
        }
        // Items with previews come before items without. Among those with previews, a larger
        // getModifiedTime2 on the first preview comes first, so 200 sorts before 100. Previews
        // must not be null.
        Collections.sort(children, new Comparator() {

            @Override
            public final int compare(Object object1, Object object2) {
                PictureDirItem lhs = (PictureDirItem) object1;
                PictureDirItem rhs = (PictureDirItem) object2;
                List<Picture> thePictures1 = lhs.previews;
                List<Picture> thePictures2 = rhs.previews;
                if (thePictures1.isEmpty() && thePictures2.isEmpty()) {
                    return 0;
                }
                if (!thePictures1.isEmpty()) {
                    if (thePictures2.isEmpty()) {
                        return -1;
                    }
                    Picture pic1 = thePictures1.get(0);
                    Picture pic2 = thePictures2.get(0);
                    long modify1 = pic1.getModifiedTime2();
                    long modify2 = pic2.getModifiedTime2();
                    if (modify1 > modify2) {
                        return -1;
                    } else if (modify1 == modify2) {
                        return 0;
                    }
                }
                return 1;
            }

        });
        items.addAll(children);
    }

}
