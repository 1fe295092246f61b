package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;
import com.drarivik.kbackup.ui.widget.photoview.PhotoView;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the pictures of one directory. The intent names the directory
 * ("extra_package_name"), the picture to start on ("extra_picture_pistion") and how many pictures
 * the caller knows of ("extra_picture_total_size"). Pictures are loaded in pages of 100 as the user
 * pages towards the end. A tap on a picture hides or shows the title and info bars.
 */
public abstract class PreviewBaseActivity extends BaseActivity implements PhotoView.OnPhotoTapListener {

    static final int PAGE_SIZE = 100;

    protected String packageName = "";
    protected BackupEngineClient pictureManager;

    protected List<Picture> pictures = new ArrayList<Picture>();
    /** Offset of the next page to load. */
    protected int loadOffset = 0;
    protected int currentIndex = 0;
    protected int pictureCount = 0;
    protected int lastIndex = 0;
    /** Count the caller gave; loading stops once this many pictures are here. */
    protected long totalSize = 0;

    protected ViewPager viewPager;
    protected PreviewPagerAdapter pagerAdapter;
    /** Three page views recycled over all positions by PreviewPagerAdapter. */
    List<View> itemViews = new ArrayList<View>();
    ImageCache imageCache;

    private TextView titleView;
    private View titleLayout;
    private View bottomLayout;
    private boolean barsShown = true;

    /**
     * The key under which a picture's bitmap is cached: its original path, else its file path.
     */
    static String getPicturePath(Picture picture) {
        String path = picture.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            path = picture.getFilePath();
        }
        return path == null ? "" : path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        pictureManager = BackupEngineClient.getInstance();
        imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);
        readIntentExtras();
        initViews();

        pictures = loadPictures(0, (Math.max(currentIndex, 0) / PAGE_SIZE + 1) * PAGE_SIZE);
        if (pictures == null) {
            pictures = new ArrayList<Picture>();
        }
        loadOffset = pictures.size();
        pictureCount = pictures.size();
        lastIndex = pictureCount > 0 ? pictureCount - 1 : 0;
        if (currentIndex > lastIndex) {
            currentIndex = lastIndex;
        }
        pagerAdapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        onPictureShown();
    }

    /**
     * Reads the directory, start position and known count. Subclasses read their own extras after
     * calling this.
     */
    protected void readIntentExtras() {
        String name = getIntent().getStringExtra("extra_package_name");
        packageName = name == null ? "" : name;
        currentIndex = getIntent().getIntExtra("extra_picture_pistion", 0);
        totalSize = getIntent().getIntExtra("extra_picture_total_size", 0);
    }

    /**
     * Binds the pager, the bars and the three recycled page views. Subclasses bind their own views
     * after calling this.
     */
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        titleLayout = findViewById(R.id.preview_title_layout);
        bottomLayout = findViewById(R.id.preview_bottom_layout);
        titleView = (TextView) findViewById(R.id.custom_title_label);
        findViewById(R.id.custom_title_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < 3; i++) {
            itemViews.add(inflater.inflate(R.layout.picture_preview_item, null));
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The next page is fetched when the user reaches the last loaded picture.
                if (position == lastIndex) {
                    loadNextPage();
                }
                onPictureShown();
            }
        });
    }

    /**
     * Adds the next page of pictures, if the caller's count says there are more.
     */
    final void loadNextPage() {
        if (totalSize > 0 && pictureCount >= totalSize) {
            return;
        }
        List<Picture> more = loadPictures(loadOffset, PAGE_SIZE);
        if (more != null && !more.isEmpty()) {
            pictures.addAll(more);
            loadOffset += more.size();
            pictureCount = pictures.size();
            lastIndex = pictureCount - 1;
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the current picture's position, name and size on the bars.
     */
    final void onPictureShown() {
        Picture picture = getCurrentPicture();
        if (titleView != null) {
            titleView.setText(pictureCount > 0 ? (currentIndex + 1) + "/" + pictureCount : "");
        }
        if (picture != null) {
            TextView nameView = getNameView();
            if (nameView != null) {
                nameView.setText(TextUtils.isEmpty(picture.getName2()) ? picture.getOriginalPath() : picture.getName2());
            }
            TextView sizeView = getSizeView();
            if (sizeView != null) {
                sizeView.setText(SizeFormatter.formatSizeWithPattern(picture.getSize(), "#0.0"));
            }
        }
        updateSelectImage();
    }

    /**
     * Null while no pictures are loaded.
     */
    public final Picture getCurrentPicture() {
        if (pictures == null || currentIndex < 0 || currentIndex >= pictures.size()) {
            return null;
        }
        return pictures.get(currentIndex);
    }

    public final int getPosition() {
        return currentIndex;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        barsShown = !barsShown;
        int visibility = barsShown ? View.VISIBLE : View.GONE;
        titleLayout.setVisibility(visibility);
        bottomLayout.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        if (imageCache != null) {
            imageCache.clearCache();
            imageCache = null;
        }
        super.onDestroy();
    }

    /**
     * Called whenever the shown picture changes, to refresh its selection mark.
     */
    protected void updateSelectImage() {
    }

    /**
     * The view that shows the picture's name, or null for none.
     */
    protected TextView getNameView() {
        return null;
    }

    /**
     * The view that shows the picture's size, or null for none.
     */
    protected TextView getSizeView() {
        return null;
    }

    /**
     * Closes the preview; subclasses set the result they hand back first.
     */
    protected void finishWithResult() {
        finish();
    }

    /**
     * Loads count pictures of the directory starting at offset.
     */
    protected abstract List<Picture> loadPictures(int offset, int count);
}
