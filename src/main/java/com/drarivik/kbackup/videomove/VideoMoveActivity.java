/*
 * Hosts two pages, a local page at index 0 and a result page at index 1, and switches between them
 * through onItemSelected, which stops the old page and starts the new one. Launch extras and the
 * backup engine's task state choose the first page shown. A handler bound to this activity is set
 * as the engine's event handler in onCreate and again on each resume, and dispatchMessage fans a
 * message out to every page. Lifecycle callbacks, the title tap and the back key are also
 * forwarded to every page, and the title menu offers a single feedback entry.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BaseActivity;
import com.drarivik.kbackup.activity.FeedBackActivity;
import com.drarivik.kbackup.activity.FeedBackActivity.Entry_From;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.notification.BackupNotifier;

import java.util.ArrayList;
import java.util.List;

public class VideoMoveActivity extends BaseActivity implements View.OnClickListener,
        ItemSelectionListener {
    private BackupEngineClient engine;
    private VideoMoveActivityHandler engineListener;

    private boolean launchedFromNotification;
    private boolean showOnNewIntent;

    private PhotoTrimMenu menu;

    private View titleRoot;
    private View titleLayout;
    private TextView titleText;
    private View menuButton;

    private boolean backFlag;

    /**
     * Forwards a message to every page.
     */
    static void dispatchMessage(VideoMoveActivity activity, Message message) {
        for (BaseVideoMoveItem item : activity.pages) {
            item.handleMessage(message);
        }
    }

    public final boolean isBackFlag() {
        return backFlag;
    }

    public final void markBackFlag() {
        this.backFlag = true;

    }

    /**
     * -1 means no page is selected yet, so the first onItemSelected call always runs and stops
     * nothing, as pageAt(-1) gives null.
     */
    private int previousIndex = -1;
    private int currentIndex = -1;
    final List<BaseVideoMoveItem> pages = new ArrayList<BaseVideoMoveItem>();

    private VideoMovePage localPage;
    private VideoMoveResultPage remotePage;

    public final View getTitleRoot() {
        return titleRoot;
    }

    private int from = 0;

    /**
     * Cleared when the title is tapped or back is pressed; isActive exposes it to callers.
     */
    private boolean active = true;

    public final boolean isActive() {
        return active;
    }

    /**
     * Uses the key initFromIntent reads: 4 marks a launch from the notification, and 3 makes
     * onNewIntent turn BackupSettings off and show the local page.
     */
    public static void setFromExtra(Intent intent, int from) {
        if (intent != null) {
            intent.putExtra("extra_key_from", from);
        }
    }

    public static void startVideoMove(Context context) {
        // Source 2 is treated by initFromIntent like any source other than 3 and 4.
        startVideoMoveFrom(context, 2, false);
    }

    public static void startVideoMoveFrom(Context context, int from, boolean newTask) {
        Intent intent = new Intent(context, VideoMoveActivity.class);
        intent.putExtra("extra_key_from", from);
        if (newTask) {
            // With REORDER_TO_FRONT an existing instance is brought forward instead of a new one,
            // and its onNewIntent receives these extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title:
                // Pages are reset before finishing, and active is cleared so anything checking
                // isActive sees the screen as leaving.
                for (BaseVideoMoveItem view : pages) {
                    view.onReset();
                }
                // 标记退出标志
                active = false;
                // 退出
                VideoMoveActivity.this.finish();
                break;
            case R.id.btn_title_menu:
                if (menu != null) {
                    menu.toggle(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photostrim_tag_activity_video_move_root);

        BackupNotifier.cancelNotification(18);
        // 解析Extra
        initFromIntent();

        this.engine = BackupEngineClient.getInstance();
        this.engineListener = new VideoMoveActivityHandler(this);
        // Set here and again in onResume.
        this.engine.setEventHandler(engineListener);

        boolean isFirstUsed = BackupPrefs.getInstance(this).isFirstUsedVideoSaveSpaceFunction();
        // The first-use flag is read once and cleared at once, so only this launch passes true to
        // the pages.
        if (isFirstUsed) {
            BackupPrefs.getInstance(this).clearFirstUsedVideoSaveSpace();
        }

        menuButton = findViewById(R.id.btn_title_menu);
        menuButton.setOnClickListener(this);
        titleRoot = findViewById(R.id.layout_title_root);

        titleLayout = findViewById(R.id.layout_title);
        titleLayout.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);

        // Both pages get from, already parsed by initFromIntent, so the extras must be read before
        // this point.
        localPage = new VideoMovePage(this, this, from, isFirstUsed);
        remotePage = new VideoMoveResultPage(this, this, from, isFirstUsed);
        pages.add(localPage);
        pages.add(remotePage);

        if (menu == null) {
            menu = new PhotoTrimMenu(this);
        }
        ArrayList<TrimMenuItem> menuItems = new ArrayList<TrimMenuItem>();
        TrimMenuItem infoItem = new TrimMenuItem();
        infoItem.type = R.string.main_drawer_feedback;
        infoItem.title = R.string.main_drawer_feedback;
        infoItem.iconRes = R.drawable.menuicon_feedback;
        menuItems.add(infoItem);
        menu.showItems(menuItems);
        // Index 0 opens feedback; every selection, feedback or not, is then passed to each page's
        // onIndexChanged.
        menu.setListener(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(int which) {
                switch (which) {
                    case 0:// feedback
                        Intent it = FeedBackActivity.createIntent(VideoMoveActivity.this,
                                Entry_From.VideoMove);
                        startActivity(it);
                        break;
                    default:
                        break;
                }

                if (pages != null) {
                    for (BaseVideoMoveItem pager : pages) {
                        pager.onIndexChanged(which);
                    }
                }
            }
        });

        // From the notification the result page opens at once; otherwise task states 1, 2 and 4
        // show it only when the engine reports the task both completed and running, and every
        // other state, including -1, 0 and 3, shows the local page.
        if (launchedFromNotification) {
            onItemSelected(1);
        } else {
            int taskState = BackupEngineClient.getInstance().getTaskStateA();
            switch (taskState) {
                case -1:
                case 0:
                case 3:
                    onItemSelected(0);
                    break;
                case 1:
                case 2:
                case 4:
                    if (BackupEngineClient.getInstance().isTaskCompleted()
                            && BackupEngineClient.getInstance().isTaskRunning()) {
                        onItemSelected(1);
                    } else {
                        onItemSelected(0);
                    }
                    break;
                default:
                    onItemSelected(0);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KLog.info(KLog.KLogFeature.alone, "VideoMoveActivity ------ onNewIntent()");
        // setIntent makes initFromIntent read the new extras; the two launch flags are only ever
        // set to true, so once set they stay set for this activity.
        setIntent(intent);
        initFromIntent();
        if (showOnNewIntent) {
            BackupSettings.getInstance(this).setEnabled(false);
            onItemSelected(0);
        }
    }

    public final boolean isLaunchedFromNotification() {
        return launchedFromNotification;
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int from = intent.getIntExtra("extra_key_from", 0);
            KLog.info(KLog.KLogFeature.alone, "initDataFromIntent() from : " + from);
            if (from == 4) {
                launchedFromNotification = true;
            }
            if (from == 3) {
                showOnNewIntent = true;
            }
            this.from = from;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so this activity's handler is the engine's current one
        // whenever the screen returns to the front.
        this.engine.setEventHandler(engineListener);
        for (BaseVideoMoveItem view : pages) {
            view.onLeave();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BaseVideoMoveItem view : pages) {
            view.onEnter();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (BaseVideoMoveItem view : pages) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BaseVideoMoveItem view : pages) {
            view.onRefresh();
        }
        // The menu is dismissed and dropped, so onClick's null check skips it afterwards.
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseVideoMoveItem view : pages) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first; active is cleared and pages are told via onUpdate
        // afterwards.
        active = false;
        for (BaseVideoMoveItem view : pages) {
            view.onUpdate();
        }
    }

    @Override
    public final void onItemSelected(int index) {
        // Reselecting the current index does nothing. Example: the first call with 0 stops nothing
        // and starts the local page; a later call with 1 stops the local page and starts the
        // result page.
        if (index != currentIndex) {
            previousIndex = currentIndex;
            currentIndex = index;
            // 终止之前页面的操作
            BaseVideoMoveItem oldItem = pageAt(previousIndex);
            // 开始当前页面的操作
            BaseVideoMoveItem currentItem = pageAt(currentIndex);
            if (oldItem != null) {
                oldItem.stop();
            }
            if (currentItem != null) {
                currentItem.start();
            }
        }
    }

    /**
     * Only 0 and 1 map to pages; any other index returns null, so onItemSelected records it but
     * starts nothing.
     */
    private BaseVideoMoveItem pageAt(int i) {
        BaseVideoMoveItem result = null;
        switch (i) {
            case 0:
                result = localPage;
                break;
            case 1:
                result = remotePage;
                break;
            default:
                break;
        }
        return result;
    }

    public final View getMenuButton() {
        return menuButton;
    }
}
