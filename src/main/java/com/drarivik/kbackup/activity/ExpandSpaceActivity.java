/*
 * Shows the user's cloud space and four paid storage plans, and starts a purchase when a higher
 * plan is tapped. onCreate reads the current plan and space figures from SettingsManager, builds
 * the plan table, then inflates the layout; the overridden setContentView binds the views and
 * draws them from those fields. A tapped plan becomes a ProductInfo and launches a Stripe payment
 * screen, whose result goes to PaymentHelper. When the space info is not ready yet, a static
 * background thread polls until it is and then calls refreshViews through the handler.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.PayPageInfoc;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.define.sdk.ProductInfo;
import com.drarivik.kbackup.manager.SettingsManager;
import com.drarivik.kbackup.payment.PaymentHelper;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.CMProgressBar;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class ExpandSpaceActivity extends BaseActivity {
    /**
     * Maps payment error codes to string resources, filled once at class load; onPayError falls
     * back to a generic message for any code missing here.
     */
    private static HashMap<String, Integer> errorMessages;

    static {
        ExpandSpaceActivity.errorMessages = new HashMap<String, Integer>();
        ExpandSpaceActivity.errorMessages.put("incorrect_number", R.string.subscription_error_msg_incorrect_number);
        ExpandSpaceActivity.errorMessages.put("incorrect_zip", R.string.subscription_error_msg_incorrect_zip);
        ExpandSpaceActivity.errorMessages.put("incorrect_cvc", R.string.subscription_error_msg_incorrect_cvc);
        ExpandSpaceActivity.errorMessages.put("invalid_number", R.string.subscription_error_msg_invalid_number);
        ExpandSpaceActivity.errorMessages.put("invalid_expiry_year", R.string.subscription_error_msg_invalid_expiry_year);
        ExpandSpaceActivity.errorMessages.put("invalid_expiry_month", R.string.subscription_error_msg_invalid_expiry_month);
        ExpandSpaceActivity.errorMessages.put("invalid_cvc", R.string.subscription_error_msg_invalid_cvc);
        ExpandSpaceActivity.errorMessages.put("expired_card", R.string.subscription_error_msg_expired_card);
        ExpandSpaceActivity.errorMessages.put("card_declined", R.string.subscription_error_msg_card_declined);
        ExpandSpaceActivity.errorMessages.put("processing_error", R.string.subscription_error_msg_processing_error);
        ExpandSpaceActivity.errorMessages.put("rate_limit", R.string.subscription_error_msg_rate_limit);
    }

    private CMProgressBar progressBar = null;
    /**
     * Plan number (1 to 4) to its display text; keys must match those in planViews because
     * updatePlanItems looks each key up in both maps.
     */
    private Map<Integer, PlanInfo> plans = null;
    private Map<Integer, PlanViewHolder> planViews = null;
    /**
     * Highest plan the user holds, with 0 meaning no paid plan; loadCurrentPlan clamps negative
     * values up to 0.
     */
    private int currentPlan = 0;
    /**
     * Filled in place by SettingsManager.loadCloudSpaceInfo rather than replaced, so every reader
     * sees the latest sync.
     */
    private CloudSpaceInfo cloudSpaceInfo = null;
    private PaymentHelper paymentHelper = null;
    MainHandler handler = null;
    LoadingDialog loadingDialog = null;
    /**
     * Both title controls close the screen; each plan row records its own action code (2 to 5) and
     * then asks for plan 1 to 4.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.custom_title_btn_left:
                case R.id.custom_title_label:
                    PayPageInfoc.getInstance().setAction((byte) 1);
                    ExpandSpaceActivity.this.finish();
                    break;
                case R.id.ll_expand_space_plans_layout_1:
                    PayPageInfoc.getInstance().setAction((byte) 2);
                    startPurchase(1);
                    break;
                case R.id.ll_expand_space_plans_layout_2:
                    PayPageInfoc.getInstance().setAction((byte) 3);
                    startPurchase(2);
                    break;
                case R.id.ll_expand_space_plans_layout_3:
                    PayPageInfoc.getInstance().setAction((byte) 4);
                    startPurchase(3);
                    break;
                case R.id.ll_expand_space_plans_layout_4:
                    PayPageInfoc.getInstance().setAction((byte) 5);
                    startPurchase(4);
                    break;
            }
        }
    };
    /**
     * Taken from the launching intent in onCreate and forwarded to PayPageInfoc and to
     * StripePaymentActivity.
     */
    byte extraIntent = 0;
    /**
     * Static so a second instance does not start another poller while one is running; onDestroy
     * interrupts it and resets it to null so a later instance can start a new one.
     */
    static Thread syncThread = null;

    public ExpandSpaceActivity() {
        // Built in the constructor, before onCreate, so PaymentHelper can be handed the handler
        // and cloudSpaceInfo exists when syncCloudSpace first fills it.
        this.handler = new MainHandler(this, (byte) 0);
        this.paymentHelper = new PaymentHelper(this.handler);
        this.cloudSpaceInfo = new CloudSpaceInfo();
    }

    public final void onPayError(Message message) {
        // The error code arrives as the message object; a code without an entry, including null,
        // gives the generic pay error text.
        String s = (String)message.obj;
        Integer id = (Integer)ExpandSpaceActivity.errorMessages.get(s);
        int _id;
        if (id == null) {
            _id = R.string.update_cloud_loading_pay_error;
        } else {
            _id = id.intValue();
        }
        this.loadingDialog.show(4, _id);
        // Message 20001 is queued to follow three seconds after the error dialog is shown.
        this.handler.sendEmptyMessageDelayed(20001, 3000L);
    }

    public final void refreshViews() {
        // Space info and plan are reloaded first because every update below reads cloudSpaceInfo
        // and currentPlan.
        syncCloudSpace();
        loadCurrentPlan();
        updateCurrentSpace();
        updateProgressBar();
        updatePlanItems();
    }

    protected final void startPurchase(int index) {
        // Only plans above the current one can be bought, matching the rows updatePlanItems leaves
        // enabled; for example, with currentPlan 2 a request for plan 1 or 2 does nothing.
        if (currentPlan < index) {
            ProductInfo productInfo = null;

            // 2: new subscription, 1: upgrade of an existing plan
            int type = currentPlan == 0 ? 2 : 1;
            // The loading dialog is shown before the payment screen launches.
            loadingDialog.show(1, R.string.str_loading);
            switch (index) {
                case 1:
                    productInfo = new ProductInfo("t20G",
                            "20GB Cloud Space",
                            "Purchase for $1.99/mo"
                    );
                    break;
                case 2:
                    productInfo = new ProductInfo("t50G",
                            "50GB Cloud Space",
                            "Purchase for $4.97/mo"
                    );
                    break;
                case 3:
                    productInfo = new ProductInfo("t100G",
                            "100GB Cloud Space",
                            "Purchase for $9.97/mo"
                    );
                    break;
                case 4:
                    productInfo = new ProductInfo("t500G",
                            "500GB Cloud Space",
                            "Purchase for $49.7/mo"
                    );
                    break;
            }
            String productId = productInfo.getProductId();
            String description = productInfo.getDescription();
            String payLabel = productInfo.getPayLabel();
            Intent intent = new Intent();
            intent.putExtra("product", productId);
            intent.putExtra("desc", description);
            intent.putExtra("type", type);
            intent.putExtra("paylable", payLabel);
            // older devices pay through a web view
            if (Build.VERSION.SDK_INT < 17) {
                intent.setClass(this, StripeWebViewActivity.class);
                startActivityForResult(intent, 5);
            } else {
                intent.putExtra("extra_intent", extraIntent);
                intent.setClass(this, StripePaymentActivity.class);
                startActivityForResult(intent, 6);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads extra_intent from the launching intent's extras bundle.
        extraIntent = getIntent().getExtras().getByte("extra_intent");
        PayPageInfoc.getInstance().setPageResource(extraIntent);
        // Plan and space must be loaded, and plans built, before setContentView, because the
        // override below draws plan rows, the progress bar and the space label from these fields.
        loadCurrentPlan();
        syncCloudSpace();
        plans = new HashMap<Integer, PlanInfo>();

        // Each entry pairs a size label with a formatted price and a detail line.
        plans.put(Integer.valueOf(1),
                new PlanInfo(this,
                        "20 GB",
                        getString(R.string.str_price_format, "$ 1.99"),
                        getString(R.string.expansion_plan_detail_format, "18,000")));
        plans.put(Integer.valueOf(2),
                new PlanInfo(this,
                        "50 GB",
                        getString(R.string.str_price_format, "$ 4.97"),
                        getString(R.string.expansion_plan_detail_format, "45,000")
                ));
        plans.put(Integer.valueOf(3),
                new PlanInfo(this,
                        "100 GB",
                        getString(R.string.str_price_format, "$ 9.97"),
                        getString(R.string.expansion_plan_detail_format, "90,000")
                ));
        plans.put(Integer.valueOf(4),
                new PlanInfo(this,
                        "500 GB",
                        getString(R.string.str_price_format, "$ 49.7"),
                        getString(R.string.expansion_plan_detail_format, "450,000")
                ));

        setContentView(R.layout.activity_expand_space);
        // Created after the layout so the dialog and the polling thread below can use it.
        loadingDialog = new LoadingDialog(this);
        // The poller is started only when space info is still missing and no other instance's
        // poller exists.
        if (!SettingsManager.getInstance().isSpaceInfoReady() && syncThread == null) {
            // wait in the background until the space info is ready, then refresh
            syncThread = new Thread() {
                public final void run() {
                    try {
                        // SystemClock.sleep does not throw when interrupted but keeps the
                        // interrupt flag set, so this isInterrupted check is what lets onDestroy
                        // stop the loop within about 200 ms.
                        do {
                            if (isInterrupted()) {
                                return;
                            }
                            SystemClock.sleep(200L);
                        } while (!SettingsManager.getInstance().isSpaceInfoReady());
                        // The refresh is posted through the handler rather than run on this
                        // background thread, and is skipped if the activity is already finishing.
                        handler.post(new Runnable() {
                            public final void run() {
                                if (!ExpandSpaceActivity.this.isFinishing()) {
                                    loadingDialog.dismiss();
                                    refreshViews();
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            };
            // The thread is started from a posted task, after the loading dialog has been shown,
            // so the dialog is visible while polling runs.
            handler.post(new Runnable() {
                public final void run() {
                    if (!ExpandSpaceActivity.this.isFinishing()) {
                        ExpandSpaceActivity.this.loadingDialog.show(1, R.string.str_loading);
                        syncThread.start();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Results from both payment screens (request codes 5 and 6) are handed to PaymentHelper.
        paymentHelper.onActivityResult(i, j, intent);
    }

    private void loadCurrentPlan() {
        this.currentPlan = SettingsManager.getInstance().getCurrentPlan();
        if (currentPlan < 0) {
            currentPlan = 0;
        }
    }

    private void syncCloudSpace() {
        SettingsManager.getInstance().loadCloudSpaceInfo(cloudSpaceInfo);
        // Free space is total minus used, narrowed to int before it is passed on.
        PayPageInfoc.getInstance().setFreeSpace((int) (cloudSpaceInfo.getTotalSpace() - cloudSpaceInfo.getUsedSpace()));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views exist only after the base call inflates the layout, so every findViewById below
        // must follow it.
        super.setContentView(layoutResID);

        TextView tvTitle = (TextView) this.findViewById(R.id.custom_title_label);
        tvTitle.setText(R.string.expend_space);
        tvTitle.setClickable(true);
        tvTitle.setOnClickListener(clickListener);

        ImageButton btnLeft = (ImageButton) this.findViewById(R.id.custom_title_btn_left);
        btnLeft.setOnClickListener(clickListener);

        // 初始化plan Views 和 holder 并且点击事件
        PlanViewHolder planHolder1 = new PlanViewHolder(this,
                this.findViewById(R.id.ll_expand_space_plans_layout_1),
                this.findViewById(R.id.tv_expand_space_plans_1),
                this.findViewById(R.id.tv_expand_space_plans_detail_1),
                this.findViewById(R.id.tv_expand_space_plans_price_1)
        );
        PlanViewHolder planholder2 = new PlanViewHolder(this,
                this.findViewById(R.id.ll_expand_space_plans_layout_2),
                this.findViewById(R.id.tv_expand_space_plans_2),
                this.findViewById(R.id.tv_expand_space_plans_detail_2),
                this.findViewById(R.id.tv_expand_space_plans_price_2)
        );
        PlanViewHolder planholder3 = new PlanViewHolder(this,
                this.findViewById(R.id.ll_expand_space_plans_layout_3),
                this.findViewById(R.id.tv_expand_space_plans_3),
                this.findViewById(R.id.tv_expand_space_plans_detail_3),
                this.findViewById(R.id.tv_expand_space_plans_price_3)
        );
        PlanViewHolder planholder4 = new PlanViewHolder(this,
                this.findViewById(R.id.ll_expand_space_plans_layout_4),
                this.findViewById(R.id.tv_expand_space_plans_4),
                this.findViewById(R.id.tv_expand_space_plans_detail_4),
                this.findViewById(R.id.tv_expand_space_plans_price_4)
        );

        // Keys 1 to 4 must match the keys in plans, which updatePlanItems iterates.
        planViews = new HashMap<Integer, PlanViewHolder>();
        planViews.put(Integer.valueOf(1), planHolder1);
        planViews.put(Integer.valueOf(2), planholder2);
        planViews.put(Integer.valueOf(3), planholder3);
        planViews.put(Integer.valueOf(4), planholder4);

        // Plan rows are drawn before the progress bar is looked up; updateProgressBar needs
        // progressBar set first.
        updatePlanItems();
        progressBar = (CMProgressBar) this.findViewById(R.id.cm_progress_bar_expand_space_cur_progress);
        // Sets the bar's minimum progress width to 4 dp, converted to pixels.
        progressBar.setProgressWidthMin(DensityUtils.dipToPx(this, 4F));
        updateProgressBar();
        updateCurrentSpace();
    }

    /**
     * Redraws every plan row from plans and currentPlan; a refresh after the plan changes restyles
     * each row in one pass.
     */
    private void updatePlanItems() {
        int black_grey = getResources().getColor(R.color.text_expand_space_dark_gray);
        String s1 = "GB";

        // set text format
        PlanViewHolder holder;
        for (Iterator<Integer> ite = plans.keySet().iterator(); ite.hasNext(); ) {
            Integer key = ite.next();
            PlanInfo info2 = plans.get(key);
            holder = planViews.get(key);

            // Rebuilds the title from the name with the GB part highlighted in dark gray at size
            // 18.
            SpannableString s = SpanUtils.highlightText(info2.name, s1, 18, black_grey, true);
            holder.titleView.setText(s);
            // Detail text size is reset to 12 on every pass, undoing the size 15 used for the
            // current plan row.
            holder.detailView.setTextSize(12);
            holder.detailView.setText(info2.detail);
            holder.priceView.setText(info2.price);

            // 判断范围
            if (key.intValue() < currentPlan) {
                // 不可点击
                holder.layoutView.setEnabled(false);
                // With currentPlan 2, plan 1 lands here, plan 2 is marked current, and plans 3 and
                // 4 stay clickable; with currentPlan 0 all four rows are clickable.
                holder.layoutView.setBackgroundResource(R.drawable.expand_space_item_bg_un);
            } else if (key.intValue() == currentPlan) {
                holder.layoutView.setEnabled(false);
                holder.detailView.setTextSize(15);
                holder.detailView.setText(R.string.str_current_plan);
                holder.layoutView.setBackgroundResource(R.drawable.expand_space_item_bg_selected);
            } else {
                holder.layoutView.setEnabled(true);
                holder.layoutView.setBackgroundResource(R.drawable.expand_space_item_bg_selector);
                // Only enabled rows get the listener, and a disabled row does not deliver clicks,
                // so lower plans cannot reach startPurchase from here.
                holder.layoutView.setOnClickListener(clickListener);
            }
        }
    }

    // 根据Kspace剩余更新
    private void updateCurrentSpace() {
        // Shows total space with its number enlarged, free space colored by usage, and a
        // background that depends on whether a paid plan is held.
        long used_space = cloudSpaceInfo.getUsedSpace();
        long total_space = cloudSpaceInfo.getTotalSpace();

        // 用户记录总空间
        // 记录总空间，去GB
        String s3 = SizeFormatter.formatSizeWithPattern(total_space, "#0");

        // 用于加大显示总空间
        String regEx = "[^0-9]";
        // Strips every non-digit so only the number is enlarged; for a string such as "20 GB" this
        // gives "20", found at index 0, and the span covers characters 0 to 2.
        String s2 = Pattern.compile(regEx).matcher(s3).replaceAll("").trim();

        // 记录总空间显示
        TextView tv_cur_space = (TextView) this.findViewById(R.id.tv_expand_space_cur_space_1);
        if (s3 != null && s2 != null) {
            SpannableString span;
            span = new SpannableString(s3);
            // If the digits in s3 are not next to each other, for example split by a separator,
            // the joined digit string is not found and the label is cleared.
            if (-1 != s3.toString().indexOf(s2)) {
                // The number is drawn at 24 dp and in bold (style 1).
                span.setSpan(new AbsoluteSizeSpan(24, true), s3.toString().indexOf(s2), s2.length()
                        + s3.toString().indexOf(s2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(1), s3.toString().indexOf(s2), s2.length()
                        + s3.toString().indexOf(s2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_cur_space.setText(span);
            } else {
                tv_cur_space.setText(null);
            }
        } else {
            tv_cur_space.setText(null);
        }

        // 用户剩余空间
        String surplus_space = SizeFormatter.formatSizeWithPattern(total_space - used_space, "#0.00");

        // The free space label turns orange once used space reaches 80 percent of the total, the
        // same threshold updateProgressBar uses.
        float percent = PercentCalculator.calculatePercent(used_space, total_space);

        TextView tv_surplus_space = (TextView) (this
                .findViewById(R.id.tv_expand_space_surplus_space));
        if (percent >= 80F) {
            tv_surplus_space
                    .setTextColor(getResources().getColor(R.color.text_expand_space_orange));
        } else {
            tv_surplus_space.setTextColor(getResources().getColor(R.color.text_expand_space_gray));
        }
        tv_surplus_space.setText(surplus_space);
        ImageView iv_bg = (ImageView) this.findViewById(R.id.iv_expand_space_cur_space_bg);
        // Plan 0, meaning no paid plan, gets the free background image.
        if (currentPlan == 0) {
            iv_bg.setBackgroundResource(R.drawable.expand_space_cur_space_bg_free);
        } else {
            iv_bg.setBackgroundResource(R.drawable.expand_space_cur_space_bg_normal);
        }
    }

    // 更新进度条
    private void updateProgressBar() {
        // Bar colors switch between orange and green at the same 80 percent threshold, then the
        // bar is set to the percent.
        float percent = PercentCalculator.calculatePercent(cloudSpaceInfo.getUsedSpace(), cloudSpaceInfo.getTotalSpace());
        if (percent >= 80F) {
            progressBar.setProgressLayoutBg(R.drawable.cm_progress_bg_orange);
            progressBar.setSecondaryProgressBg(R.drawable.cm_progress_content_orange);
        } else {
            progressBar.setProgressLayoutBg(R.drawable.cm_progress_bg_green);
            progressBar.setSecondaryProgressBg(R.drawable.cm_progress_content_green);
        }
        progressBar.setSecondaryProgress(percent);
    }

    // 销毁Activity
    @Override
    protected void onDestroy() {
        // Stops the poller before the activity goes away; the posted refresh also checks
        // isFinishing in case it was already queued.
        if (syncThread != null) {
            syncThread.interrupt();
            syncThread = null;
        }
        // PayPageInfoc reports once per screen, after the actions, page resource and free space
        // recorded above.
        PayPageInfoc.getInstance().report();
        super.onDestroy();
    }
}
