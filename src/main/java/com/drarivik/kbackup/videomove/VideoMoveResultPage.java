/*
 * Controls the video-move result page: a list whose header shows the move state and savable size
 * and whose rows are a phone-storage card and a move-progress card. onStart must run first, since
 * it inflates the layout once, looks up the views and wires the list listeners that the later
 * calls rely on. The small listener classes in this package read and write its package-level
 * fields, which carry the measured heights, the header state and the enter-animation handoff.
 * Engine messages update the cards and header, and user and card actions are reported through
 * reportResult.
 */
package com.drarivik.kbackup.videomove;

import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.SaveSpaceResultClick;
import com.drarivik.kbackup.BmKInfoc.SaveSpaceResultData;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.ShareUtils;
import com.drarivik.kbackup.videomove.adapter.VideoAnimatedAdapter;
import com.drarivik.kbackup.videomove.card.BaseCard;
import com.drarivik.kbackup.videomove.card.MoveProgressCard;
import com.drarivik.kbackup.videomove.card.PhoneStorageCard;
import com.drarivik.kbackup.videomove.card.ProgressListener;
import com.drarivik.kbackup.videomove.dialog.WarningDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搬迁结果页面控制类
 *
 */
public final class VideoMoveResultPage extends BaseVideoMoveItem implements ProgressListener {
    
    /**
     * Resolved once at class initialisation from the application's resources, so the application
     * instance must exist when this class is first used.
     */
    static final int shadowColor = KBackupApplication.getInstance().getResources().getColor(R.color.result_page_shadow_color);
    
    /**
     * Assigned only in onStart's first-run block, so null means the layout has not been inflated
     * yet.
     */
    ViewStub resultStub; // 结果页ViewStub
    View bottomBar; // 底部按钮栏
    private Button doneButton; // 完成按钮
    View currentStateLayout; // 当前状态的容器
    TextView savableSizeText; // 可节省空间尺寸
    View savableSizeLayout; // 可节省空间容器
    ImageView stateIcon; // 状态图标
    TextView stateText; // 状态文本
    ImageButton shareButton; // 分享按钮
    ListView resultList; // 结果列表
    View listBackground; // 列表背景
    View headerView; // 列表头部
    private View footerView; // 列表尾部
    /**
     * Created in the constructor and kept across stops; onStart attaches it to the list on each
     * start.
     */
    VideoAnimatedAdapter resultAdapter; // 结果列表适配器
    
    /**
     * backupCard is listed first; it is removed from the adapter when a finished move has no
     * successes, and message 16001 puts it back.
     */
    private PhoneStorageCard backupCard; // 手机空间卡片
    private MoveProgressCard moveCard; // 搬迁进度卡片
    
    ImageView arrow; // 展开箭头
    
    /**
     * When true, the header gets zero height, the text fades are skipped and the scroll effect is
     * off.
     */
    boolean collapsed = false; // 是否收起
    
    /**
     * Zero until ResultPreDrawListener measures the list, which derives contentHeight and
     * headerMinHeight in the same step.
     */
    int listHeight = 0; // 列表总高度
    int contentHeight = 0; // 列表与标题栏高度之和
    int headerMinHeight = 0; // 头部最小高度
    
    /**
     * False from the start of each enter animation until the list slide ends; while false, drags
     * are swallowed and the scroll effect is skipped.
     */
    boolean headerReady = false; // 头部初始化是否完成
    
    /**
     * Set by HeaderOffsetEndListener when the current-state slide ends; until then 0, so scrolling
     * adds no extra motion.
     */
    int headerOffset = 0; // 当前状态区域随列表滚动的偏移值
    
    // 统计数据
    private SaveSpaceResultData reportRecord; // 结果页上报数据
    /**
     * Zero means not timing: onStart and onLeave start the clock only at zero, onStop and onEnter
     * reset it, and reportResult turns the difference into seconds.
     */
    private long startTime = 0; // 起始时间
    
    /**
     * 构造方法
     * 
     * @param activity
     *            视频搬迁Activity
     * @param selectListener
     *            项选择监听器
     * @param openType
     *            启动类型
     * @param isBackFlag
     *            返回标记
     */
    public VideoMoveResultPage(VideoMoveActivity activity, ItemSelectionListener selectListener,
            int openType, boolean isBackFlag) {
        super(activity, selectListener, openType, isBackFlag);
        
        // One record per page, built from the open type and back flag and reused by every report.
        reportRecord = new SaveSpaceResultData(openType, isBackFlag);
        
        List<BaseCard> cardList = new ArrayList<BaseCard>();
        backupCard = new PhoneStorageCard(activity);
        moveCard = new MoveProgressCard(activity);
        
        cardList.add(backupCard);
        cardList.add(moveCard);
        // The page receives moveCard's actions through onAction.
        moveCard.setListener(this);
        
        resultAdapter = new VideoAnimatedAdapter(this.activity, cardList);
    }

    /**
     * 开启结果页面时的初始化工作
     */
    @Override
    protected final void onStart() {
        
        KLog.info(KLogFeature.alone, "VideoMoveResultPage -------------- onPageEnter() --------------");
        
        // 取消通知
        BackupNotifier.cancelNotification(17);
        BackupNotifier.cancelNotification(18);
        
        // 首次加载相关组件
        if (null == resultStub) {
            // First start only: resultStub stays non-null afterwards, so the views and listeners
            // below are set up once.
            resultStub = (ViewStub) activity.findViewById(R.id.viewstub_video_move_result);
            resultStub.inflate();
            
            bottomBar = activity.findViewById(R.id.layout_bottom_btn);
            doneButton = (Button) activity.findViewById(R.id.btn_done);
            doneButton.setOnClickListener(this);
            
            currentStateLayout = activity.findViewById(R.id.layout_current_state);
            savableSizeText = (TextView) activity.findViewById(R.id.tv_savable_size);
            savableSizeLayout = activity.findViewById(R.id.layout_savable_size);
            shareButton = (ImageButton) activity.findViewById(R.id.btn_share);
            shareButton.setOnClickListener(this);
            // For one device model, matched by its exact Build.MODEL string, the savable-size text
            // gets a 1-pixel shadow; each enter animation later clears and replaces it.
            if ("ASUS_T00I".equals(Build.MODEL)) {
               savableSizeText.setShadowLayer(1.0f, 0.0f, 1.0f, shadowColor); // 特定机型设置阴影
            }
            
            listBackground = activity.findViewById(R.id.video_result_list_bg);
            resultList = (ListView) activity.findViewById(R.id.video_move_result_list);
            
            // 头部
            if (null == headerView) {
                // Inflated without a parent, so the list sizes it when it is added as a header
                // row.
                headerView = LayoutInflater.from(activity).inflate(R.layout.photostrim_tag_video_result_listview_header,
                        null);
            }
            
            // The header is added before setAdapter is first called below; older platforms reject
            // addHeaderView after an adapter is set.
            headerView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            
            // 添加为头
            resultList.addHeaderView(headerView);
            
            // 尾部
            if (null == footerView) {
                footerView = new View(activity);
            }
            
            int footerHeight = getDimen(R.dimen.photostrim_tag_video_page_list_footer_height);
            
            // List rows need AbsListView.LayoutParams. With one header and this footer, positions
            // run from 0 for the header to card count + 1 for the footer, which the arrow checks
            // rely on.
            footerView.setLayoutParams(new AbsListView.LayoutParams(0, footerHeight));
            resultList.addFooterView(footerView);
            
            if (Build.VERSION.SDK_INT > 10) {
                // Over-scroll glow and bounce are turned off on API levels above 10.
                resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            
            // 列表滑动监听
            resultList.setOnScrollListener(new ResultScrollListener(this));
            // 子项回收监听
            resultList.setRecyclerListener(resultAdapter);
            // 移除焦点
            resultList.setFocusable(false);
            
            // 结果列表触摸监听
            resultList.setOnTouchListener(new ResultListTouchListener(this));
            
            // 结果列表项点击监听器
            resultList.setOnItemClickListener(new ResultItemClickListener(this));
            // 结果列表项长按监听器
            resultList.setOnItemLongClickListener(new ResultItemLongClickListener(this));
            // PreDraw监听
            ViewTreeObserver viewTreeObserver = resultList.getViewTreeObserver();
            // The listener keeps this observer so it can unregister itself; its first measurement
            // starts the first enter animation.
            viewTreeObserver.addOnPreDrawListener(new ResultPreDrawListener(this, viewTreeObserver));
            
            // Found in headerView itself, because the header is not yet inside the activity's view
            // tree.
            arrow = (ImageView) headerView.findViewById(R.id.arrow);
            
            stateIcon = (ImageView) activity.findViewById(R.id.iv_current_state);
            stateText = (TextView) activity.findViewById(R.id.tv_current_state);
            
            // 小分辨率处理一下字体大小
            if (getScreenWidth() <= 480) {
                // setTextSize with one argument uses scaled pixels; a 480-pixel-wide screen gets
                // this smaller text and still gets the icon if it is at least 800 high.
                stateText.setTextSize(44);
            }
        }
        
        if (null != resultStub) {
            // Setting visibility on an inflated ViewStub applies to the inflated layout, so the
            // result layout stays hidden until EnterAnimRunnable shows it.
            resultStub.setVisibility(View.INVISIBLE);
        }
        
        // 根据分辨率控制图标显示
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        
        if (screenWidth >= 480 && screenHeight >= 800) {
            // Same threshold as EnterAnimRunnable's branch: 480x800 shows the icon, 480x760 hides
            // it.
            stateIcon.setVisibility(View.VISIBLE);
        } else {
            stateIcon.setVisibility(View.GONE);
        }
        
        // 更新头部视图
        updateHeaderView2(activity.isLaunchedFromNotification());
        // Set on every start because onStop detaches it on API 10 and below.
        resultList.setAdapter(resultAdapter);
        resultAdapter.setListView(resultList);
        // The share button and the bottom bar stay hidden until ResultListAnimListener shows them;
        // doInAnim2 below only acts if the list already has a height.
        shareButton.setVisibility(View.INVISIBLE);
        
        bottomBar.setVisibility(View.GONE);
        
        // 打开动画
        doInAnim2();
        
        // 记录首次使用视频搬迁的时间
        if (BackupPrefs.getInstance(activity)
                .getFirstUseMoveVideoTime() <= 0) {
            // Stored only when no first-use time is recorded yet (value 0 or less).
            BackupPrefs.getInstance(activity).setFirstUseMoveVideoTime(System.currentTimeMillis());
        }
        
        reportRecord.setFnvideoNum(BackupEngineClient.getInstance().getTypeCountFor());
        reportRecord.setFlvideoSize((int) BackupEngineClient.getInstance().getFreeStorage());
        
        if (startTime == 0) {
            // Only set at zero, so a second start without a stop keeps the first start time.
            startTime = System.currentTimeMillis();
        }
        
        reportResult(SaveSpaceResultClick.KIND_9);
    }

    /**
     * 关闭结果页面时的注销操作
     */
    @Override
    protected final void onStop() {
        ArrayList<View> list = new ArrayList<View>();
        // reclaimViews hands the rows to this throwaway list.
        resultList.reclaimViews(list);
        if (Build.VERSION.SDK_INT <= 10) {
            // On API 10 and below the adapter is also detached; onStart sets it again.
            resultList.setAdapter(null);
        }
        
        if (null != resultStub) {
            resultStub.setVisibility(View.GONE);
        }
        
        // Stops the stay timer; the next onStart or onLeave restarts it.
        startTime = 0L;
    }

    /**
     * 更新头部视图
     * 
     * @param isDone
     *            搬迁是否已完成
     */
    private void updateHeaderView2(boolean isDone) {
        
        KLog.info(KLogFeature.alone, "updateHeaderView() --- isDone " + isDone);
        // 搬迁已完成时
        if (isDone) {
            // Finished move: success shows only when at least one item succeeded, with the freed
            // storage as the savable size; with none, failure shows and the size block is hidden.
            int successCount = BackupEngineClient.getInstance().getTypeCountFor();
            // totalCount is only logged.
            int totalCount = BackupEngineClient.getInstance().getRetryCountFor();
            long freeStorage = BackupEngineClient.getInstance().getFreeStorage();
            
            KLog.info(KLogFeature.alone, "updateHeaderView() --- successCount :" + successCount);
            KLog.info(KLogFeature.alone, "updateHeaderView() --- totalCount :" + totalCount);
            
            if (successCount > 0) {
                stateIcon.setImageResource(R.drawable.phototrim_tag_video_move_result_status_success);
                stateText.setText(R.string.photostrim_tag_video_result_header_state_tips_success);
                savableSizeText.setText(FileSizeFormatter.formatSize(freeStorage));
                savableSizeLayout.setVisibility(View.VISIBLE);
            } else {
                stateIcon.setImageResource(R.drawable.phototrim_tag_video_move_result_status_fail);
                stateText.setText(R.string.photostrim_tag_video_result_header_state_tips_fail);
                savableSizeLayout.setVisibility(View.GONE);
            }
        } else {
            // Move not finished: success icon with the in-progress text, and the size from index 1
            // of the engine's array for type 15 after clamping.
            stateIcon.setImageResource(R.drawable.phototrim_tag_video_move_result_status_success);
            stateText.setText(R.string.photostrim_tag_video_result_header_state_tips);
            String sizeText = FileSizeFormatter.formatSize(NumberClamps
                    .clampLong(BackupEngineClient.getInstance().getIdsByType(15)[1]));
            savableSizeText.setText(sizeText);
            savableSizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标记离开结果页并上报统计
     */
    @Override
    protected final void onEnter() {
        // Marks the result page off in settings, stops the stay timer and sends the report record
        // as it stands, without the refresh reportResult does.
        BackupSettings.getInstance(activity).setVideoResultPage(false);
        
        startTime = 0L;
        new SaveSpaceResultClick(reportRecord).report();
    }

    /**
     * 恢复显示时的处理工作
     */
    @Override
    protected final void onLeave() {
        // Marks the result page on in settings and restarts the stay timer if stopped; while
        // running, the cards and header are refreshed from the stored finished flag.
        BackupSettings.getInstance(activity).setVideoResultPage(true);
        
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        
        KLog.info(KLogFeature.alone, "VideoMoveResultPage -- onResume()");
        if (isRunning()) {
            initCardView2();
            updateHeaderView2(BackupSettings.getInstance(activity).isVideoEndShowResultPage());
            BackupNotifier.cancelNotification(18);
        }
    }
    
    /**
     * 开场动画
     */
    final void doInAnim2() {
        KLog.info(KLogFeature.alone, "doInAnim()");
        
        // 列表已有高度时延时400ms执行
        if (resultList.getHeight() > 0) {
            // Nothing happens while the list has no height; the pre-draw listener calls this again
            // once the list is measured. Otherwise the animation starts 400 ms later on the list's
            // message queue.
            resultList.postDelayed(new EnterAnimRunnable(this), 400);
        }
    }
    
    /**
     * 初始化卡片视图
     */
    final void initCardView2() {
        boolean isDone = BackupSettings.getInstance(activity).isVideoEndShowResultPage();
        KLog.info(KLogFeature.alone, "initCardView() isBackupEnd : " + isDone);
        // A finished move skips the task-state switch and leaves backupCard's state alone;
        // backupCard is dropped from the adapter when no item succeeded.
        if (isDone) {
              if (BackupEngineClient.getInstance().getTypeCountFor() == 0) {
                  resultAdapter.removeItem(backupCard);
                  moveCard.switchToDone3();
              } else {
                  backupCard.switchToDone2();
                  moveCard.switchToDone3();
              }
              return;
        }

        // An unfinished move follows the engine task state: -1, 0, 3 and unlisted values mean
        // waiting, 2 and 4 paused, and 1 shows doing only when the engine reports both completed
        // and running.
        switch (BackupEngineClient.getInstance().getTaskStateA()) {
            case -1 :
            case 0 :
            case 3 :
                moveCard.switchToWaiting2();
                break;
    
            case 1 :
                if (!BackupEngineClient.getInstance().isTaskCompleted()) {
                    moveCard.switchToWaiting2();
                } else {
                    if (BackupEngineClient.getInstance().isTaskRunning()) {
                        moveCard.switchToDoing2();
                    } else {
                        moveCard.switchToWaiting2();
                    }
                }
                break;
    
            case 2 :
            case 4 :
                moveCard.switchToPause2();
                break;
    
            default :
                moveCard.switchToWaiting2();
                break;
        }

        // The phone-storage card goes idle whenever the move is not finished.
        backupCard.switchToIdle2();
    }
    
    /**
     * 上报结果页相关信息
     * 
     * @param resultType
     *            结果页类型
     */
    private void reportResult(byte resultType) {
        // The share size is the settings period plus the clamped engine value, the same sum the
        // share button formats.
        long period = BackupSettings.getInstance(activity).getPeriod();
        long month = NumberClamps.clampLong(BackupEngineClient.getInstance().getIdsByType(15)[1]);
        long moveVideoSize = period + month;
        
        reportRecord.setShareSize((int) moveVideoSize);
        
        // Stay time in whole seconds since startTime, e.g. 12500 ms gives 12.
        int stayTime = (int) (System.currentTimeMillis() - startTime) / 1000;
        reportRecord.setStayTime(stayTime);
        reportRecord.setUserchoice(resultType);
        // A finished move is reported with STATE_4 and skips the task-state mapping.
        if (BackupSettings.getInstance(activity).isVideoEndShowResultPage()) {
            reportRecord.setStatus(SaveSpaceResultClick.STATE_4);
            new SaveSpaceResultClick(reportRecord).report();
            return;
        }
        // Otherwise the status follows initCardView2's cases: waiting gives STATE_0, doing
        // STATE_1, and paused STATE_2 off Wi-Fi or STATE_3 on Wi-Fi.
        switch (BackupEngineClient.getInstance().getTaskStateA()) {
            case -1 :
            case 0 :
            case 3 :
                reportRecord.setStatus(SaveSpaceResultClick.STATE_0);
                break;

            case 1 :
                if (!BackupEngineClient.getInstance().isTaskCompleted()) {
                    reportRecord.setStatus(SaveSpaceResultClick.STATE_0);
                } else {
                    if (BackupEngineClient.getInstance().isTaskRunning()) {
                        reportRecord.setStatus(SaveSpaceResultClick.STATE_1);
                    } else {
                        reportRecord.setStatus(SaveSpaceResultClick.STATE_0);
                    }
                }
                break;

            case 2 :
            case 4 :
                if (!NetworkUtils.isWifi(activity)) {
                    reportRecord.setStatus(SaveSpaceResultClick.STATE_2);
                } else {
                    reportRecord.setStatus(SaveSpaceResultClick.STATE_3);
                }
                break;

            default :
                reportRecord.setStatus(SaveSpaceResultClick.STATE_0); 
                break;
        }
        
        new SaveSpaceResultClick(reportRecord).report();
    }
    
    /**
     * 获取屏幕宽度
     * 
     * @return 屏幕宽度
     */
    final int getScreenWidth() {
        return DensityUtils.getScreenSize(activity)[0];
    }
    
    /**
     * 获取屏幕高度
     * 
     * @return 屏幕高度
     */
    final int getScreenHeight() {
        return DensityUtils.getScreenSize(activity)[1];
    }
    
    /**
     * 获取移动图标的顶部偏移值
     * 
     * @return 移动图标的顶部偏移值
     */
    final int getHeaderOffset() {
        int centerMarginTop = getDimen(R.dimen.photostrim_tag_video_page_center_icon_margin_top);
        int paddingBottom = getDimen(R.dimen.photostrim_tag_video_page_size_view_padding_bottom);
        int stateTextMarginTop = getDimen(R.dimen.photostrim_tag_video_page_center_state_margin_top);
        
        // The raise is the icon's top margin, its height less the size padding, the state-text
        // margin and 70% of contentHeight, divided by 2.5 and truncated, e.g. (20 + (100 - 10) +
        // 10 + 770) / 2.5 = 356.
        return (int) (
                (centerMarginTop + (stateIcon.getHeight() - paddingBottom) + stateTextMarginTop
                        + contentHeight * 7 / 10) / 2.5F);
    }
    
    /**
     * 获取指定的尺寸数据
     * 
     * @param id
     *            尺寸资源ID
     * @return 尺寸大小
     */
    final int getDimen(int id) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        return activity.getResources().getDimensionPixelSize(id);
    }

    /**
     * 页面销毁时的处理
     */
    @Override
    public final void onRefresh() {
        boolean isActive = activity.isActive();
        KLog.info(KLogFeature.alone, "VideoMoveResultPage -------------- onDestroy() -------------->> pressHome : "
                        + isActive);
        // Settings are disabled only when the activity reports it is not active.
        if (!isActive) {
            BackupSettings.getInstance(activity).setEnabled(false);
        }
    }

    /**
     * 上报统计
     */
    @Override
    protected final void onUpdate() {
        if (isRunning()) {
            reportResult(SaveSpaceResultClick.KIND_8);
        }
    }

    /**
     * 页面内切换索引时
     */
    @Override
    public final void onIndexChanged(int index) {
        if (isRunning()) {
            // Only index 0 is reported, with KIND_5; other indexes do nothing.
            switch (index) {
                case 0:
                    reportResult(SaveSpaceResultClick.KIND_5);
                    break;
            }
        }
    }

    /**
     * The base reset and the KIND_8 report both happen only while the page is running.
     */
    @Override
    public final void onReset() {
        if (isRunning()) {
            super.onReset();
            reportResult(SaveSpaceResultClick.KIND_8);
        }
        
    }

    /**
     * 点击时响应事件
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        
            case R.id.btn_share :
                // Shares a text built from the same size sum reportResult uses, then reports
                // KIND_4.
                long period = BackupSettings.getInstance(activity).getPeriod();
                long month = NumberClamps.clampLong(BackupEngineClient.getInstance().getIdsByType(15)[1]);
                long moveVideoSize = period + month;
                String sizeText = FileSizeFormatter.formatSize(moveVideoSize);
                String content = activity.getString(R.string.photostrim_tag_video_move_result_share_content, sizeText);
                ShareUtils.shareText(activity, content);
                reportResult(SaveSpaceResultClick.KIND_4);
                break;
            
            case R.id.btn_done :
                // Reported before finish so the report runs while the activity is still open.
                reportResult(SaveSpaceResultClick.KIND_1);
                activity.finish();
                break;
            
            default :
                break;
        }
    }

    /**
     * 消息处理
     */
    @Override
    public final void handleMessage(Message msg) {      
        // The base class handles the message first; this page acts only while running.
        super.handleMessage(msg);
        if (isRunning()) {
            switch (msg.what) {
                case 16001: {
                    KLog.info(KLogFeature.alone, "handleBackupBeginMessage()");
                    
                    // Rebuilds the card list with both cards, which restores backupCard if a
                    // finished move removed it, and resets the cards and header to the unfinished
                    // state.
                    List<BaseCard> cardList = new ArrayList<BaseCard>();
                    cardList.add(backupCard);
                    cardList.add(moveCard);
                    resultAdapter.replaceItems(cardList);
                    initCardView2();
                    updateHeaderView2(false); // 重新刷新一下UI
                    break;
                }
                case 16002: { // 备份完成
                    // Normalised flag 512 only pauses the move card and leaves the header as it
                    // is; any other value finishes the cards as initCardView2 does and switches
                    // the header to the finished view.
                    int mainErrCode = FlagNormalizer.normalizeFlag(msg.arg1);
                    KLog.info(KLogFeature.alone, "mainErrCode : " + mainErrCode);
                    if (512 == mainErrCode) {
                        moveCard.switchToPause2();
                    } else {
                        // 没有成功项则移除手机空间卡片
                        if (BackupEngineClient.getInstance().getTypeCountFor() == 0) {
                            resultAdapter.removeItem(backupCard);
                            moveCard.switchToDone3();
                        } else {
                            backupCard.switchToDone2();
                            moveCard.switchToDone3();
                        }
                        // 更新顶部视图
                        updateHeaderView2(true);
                    }
                    break;
                }
                case 16005: // 刷新进度
                    // Only messages with arg1 15 concern the move card; arg2 is passed as its
                    // progress.
                    if (null != msg && msg.arg1 == 15) {
                        moveCard.updateProgress(msg.arg2);
                    }
                    break;
                case 16007: { // 刷新数量与大小
                    // Same arg1 filter; the card refreshes its count and size.
                    if (null != msg && msg.arg1 == 15) {
                        moveCard.updateCountAndSize2();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 卡片操作的统计上报
     */
    @Override
    public final void onAction(int id) {
        // Card action ids 1 to 4 map to report kinds 6, 7, 3 and 2; other ids are ignored.
        switch (id) {
            case 1:
                reportResult(SaveSpaceResultClick.KIND_6);
                break;
            
            case 2:
                reportResult(SaveSpaceResultClick.KIND_7);
                break;
            
            case 3:
                reportResult(SaveSpaceResultClick.KIND_3);
                break;
            
            case 4:
                reportResult(SaveSpaceResultClick.KIND_2);
                break;
            default:
                break;
        }
    }

    /**
     * 显示搬迁提示框
     */
    void showMoveDialog() {
        // Confirm and cancel both bring back the bottom bar; the confirm callback also holds the
        // dialog so it can dismiss it.
        WarningDialog moveDialog = new WarningDialog(activity);
        moveDialog.setCallback(new MoveDialogCallback(this, moveDialog));
        moveDialog.setOnCancelListener(new MoveDialogCancelListener(this));
        moveDialog.show();
    }
    
}
