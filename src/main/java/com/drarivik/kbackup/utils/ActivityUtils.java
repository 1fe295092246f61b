package com.drarivik.kbackup.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.kbackup.activity.CloudDetailActivity;
import com.drarivik.kbackup.activity.DetailActivity;
import com.drarivik.kbackup.activity.ExpandSpaceWebActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.MusicCloudDetailActivity;
import com.drarivik.kbackup.activity.MusicDetailActivity;
import com.drarivik.kbackup.activity.PictureCloudDetailActivity;
import com.drarivik.kbackup.activity.PictureDetailActivity;
import com.drarivik.kbackup.activity.PictureDirDetailActivity;
import com.drarivik.kbackup.activity.UserAvatarClipActivity;
import com.drarivik.kbackup.activity.UserProfileActivity;
import com.drarivik.kbackup.videomove.VideoMoveActivity;
import com.drarivik.kbackup.videomove.ui.CloudVideoDirDetailActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The jumps between the app's pages: the pages a launcher shortcut or a notification names in
 * the "shortcut" extra, the local and cloud detail pages of a category, and the picture pickers
 * of the avatar screens.
 */
public final class ActivityUtils {
    /** Request codes of the picture pickers and of the avatar clip screen. */
    private static final int REQUEST_PICK_IMAGE = 0;
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CLIP_AVATAR = 2;

    /** Request code of the category restore pages; their result refreshes the cloud list. */
    private static final int REQUEST_RESTORE_DETAIL = 262;

    /**
     * The pages a "shortcut" extra can name. The key is the extra's value.
     */
    public enum JumpActivitys {
        videomove_page("videomove_page", VideoMoveActivity.class),
        picture_cloud_detail("picture_cloud_detail", PictureCloudDetailActivity.class),
        picture_dir_detail("picture_dir_detail", PictureDirDetailActivity.class),
        picture_detail("picture_detail", PictureDetailActivity.class),
        userinfo_page("userinfo_page", UserProfileActivity.class),
        expend_cloudspace("expend_cloudspace", ExpandSpaceWebActivity.class);

        private final String key;
        private final Class<? extends Activity> activityClass;

        JumpActivitys(String key, Class<? extends Activity> activityClass) {
            this.key = key;
            this.activityClass = activityClass;
        }

        public String getKey() {
            return key;
        }

        public Class<? extends Activity> getActivityClass() {
            return activityClass;
        }

        /**
         * The page of a key, or null for an unknown or empty key.
         */
        public static JumpActivitys fromKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            for (JumpActivitys page : values()) {
                if (page.key.equals(key)) {
                    return page;
                }
            }
            return null;
        }
    }

    private ActivityUtils() {
    }

    /**
     * True when the intent was sent by a launcher shortcut or a notification that names a page.
     */
    public static boolean isShortcut(Intent intent) {
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("shortcut"));
    }

    public static boolean isPictureCloudShortcut(Intent intent) {
        return isShortcut(intent) && JumpActivitys.picture_cloud_detail.getKey()
                .equals(intent.getStringExtra("shortcut"));
    }

    /**
     * The request code a category's detail pages are opened with; the main screen and the detail
     * pages read their results by it. -1 for a category without one.
     */
    public static int mapDetailTypeToMediaType(int type) {
        switch (type) {
            case 1:
                return 257;
            case 2:
                return 258;
            case 3:
                return 259;
            case 12:
                return 260;
            case 9:
                return 264;
            case 10:
                return 265;
            case 4:
                return 266;
            case 7:
                return 267;
            case 13:
                return 268;
            case 14:
                return 269;
            default:
                return -1;
        }
    }

    private static Class<? extends Activity> getLocalDetailClass(int type) {
        switch (type) {
            case 12:
                return PictureDetailActivity.class;
            case 14:
                return MusicDetailActivity.class;
            case 15:
                return VideoMoveActivity.class;
            default:
                return DetailActivity.class;
        }
    }

    private static Class<? extends Activity> getCloudDetailClass(int type) {
        switch (type) {
            case 12:
                return PictureCloudDetailActivity.class;
            case 14:
                return MusicCloudDetailActivity.class;
            case 15:
                return CloudVideoDirDetailActivity.class;
            default:
                return CloudDetailActivity.class;
        }
    }

    /**
     * Starts the intent for the request code, or plainly when the code is -1.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The local detail page of a category: the backup list (listType true) or the restore list.
     */
    public static void openLocalDetail(Activity activity, int type, boolean listType, int requestCode) {
        Intent intent = new Intent(activity, getLocalDetailClass(type));
        intent.putExtra("detail_type", type);
        intent.putExtra("list_type", listType);
        start(activity, intent, requestCode);
    }

    /**
     * The cloud detail page of a category. A context that is no activity starts it in a new task
     * (newTask) and gets no result.
     */
    public static void openCloudDetail(Context context, int type, int requestCode, boolean newTask) {
        Intent intent = new Intent(context, getCloudDetailClass(type));
        intent.putExtra("detail_type", type);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        start((Activity) context, intent, requestCode);
    }

    public static void startCloudDetail(Activity activity, int type, int requestCode) {
        openCloudDetail(activity, type, requestCode, false);
    }

    public static void startRestoreDetail(Activity activity, int type, boolean listType, int requestCode) {
        openLocalDetail(activity, type, listType, requestCode);
    }

    /**
     * The restore page of category 15, which has its own folder list.
     */
    public static void startPrivacyPhotoRestore(Activity activity) {
        Intent intent = new Intent(activity, CloudVideoDirDetailActivity.class);
        intent.putExtra("detail_type", 15);
        intent.putExtra("list_type", false);
        activity.startActivityForResult(intent, REQUEST_RESTORE_DETAIL);
    }

    /**
     * Brings the main screen back to the front, closing every page above it.
     */
    public static void clearTaskStack(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Closes the pages above the main screen and shows the main screen's home page.
     */
    public static void backToHome(MainActivity activity) {
        clearTaskStack(activity);
        activity.switchPage(0);
    }

    /**
     * Opens the system gallery on the device's pictures.
     */
    public static void openGalleryAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Lets the camera write into a new MediaStore row and returns that row.
     */
    public static Uri captureImage(Activity activity) {
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        return uri;
    }

    /**
     * Opens the avatar clip screen on a picked picture, which must be readable: its file when the
     * path is known (the clip screen prefers it), else its Uri.
     */
    public static void openAvatarClip(Activity activity, String path, Uri uri) throws IOException {
        Intent intent = new Intent(activity, UserAvatarClipActivity.class);
        intent.putExtra("user_bitmap_uri", uri);
        if (!TextUtils.isEmpty(path)) {
            new FileInputStream(path).close();
            intent.putExtra("user_bitmap", path);
        } else {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in != null) {
                in.close();
            }
        }
        activity.startActivityForResult(intent, REQUEST_CLIP_AVATAR);
    }

    /**
     * Opens the avatar clip screen on a picture file, which must be readable.
     */
    public static void openAvatarClipFromBitmap(Activity activity, String path) throws IOException {
        new FileInputStream(path).close();
        Intent intent = new Intent(activity, UserAvatarClipActivity.class);
        intent.putExtra("user_bitmap", path);
        activity.startActivityForResult(intent, REQUEST_CLIP_AVATAR);
    }
}
