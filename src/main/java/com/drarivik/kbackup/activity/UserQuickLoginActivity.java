/*
 * Lists single-sign-on accounts found on the device and logs in with the one the user picks.
 * onCreate sets up the engine and callback, then onAccountChanged inflates the layout, wires the
 * clicks and starts UserQuickLoginTask to load accounts, which are put in the list through
 * setAccountList. Picking a row stores selectedAccount and shows its name, icon and email. The
 * instant-login button passes that account to BackupEngineClient, with loginCallback receiving the
 * result. The back key is ignored while loading shows, closes an open list first, and otherwise
 * exits only on a second press within 2 seconds.
 */
package com.drarivik.kbackup.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.RegisterPageReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import android.os.AsyncTask.Status;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户快速登录界面
 * 
 */
public class UserQuickLoginActivity extends UserBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // UI控件
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView emailView;
    private ImageView arrowView;
    /**
     * The account drop-down, hidden and shown in place; its visibility is what onClick and the
     * back key test.
     */
    ListView accountList;
    // 消息通知
    private UserQuickLoginHandler loginCallback;
    /**
     * Replaced by each setAccountList call; onItemClick reads rows from it.
     */
    QuickLoginAccountAdapter accountAdapter;
    /**
     * cancelLoadTask stops a running load before a new one is started.
     */
    private UserQuickLoginTask loadAccountsTask;

    /**
     * Null until a row is picked; the instant-login button does nothing while it is null.
     */
    SSOLoginInfoItem selectedAccount;
    BackupEngineClient accountEngine;
    LoadingDialog loadingDialog;

    /**
     * True for 2 seconds after the first back press; a second press in that window exits.
     */
    boolean exitPending = false;

    /**
     * Time in ms of the latest instant-login attempt with an account selected.
     */
    long lastLoginTime = 0;

    /**
     * The engine and callback are ready before onAccountChanged wires the clicks that use them.
     * The page is marked as the quick-login source for register stats, and tab stat 7 is sent on
     * every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountEngine = BackupEngineClient.getInstance();
        loginCallback = new UserQuickLoginHandler(this);

        onAccountChanged(currentAccount);

        // 设置一键登陆来源
        RegisterPageReport.getInstance().markQuickLoginPage();

        TabShowStats.reportTabShow(7);
    }

    /**
     * Each call re-inflates the layout, so view references and the loading dialog are replaced,
     * and account loading restarts with a new task.
     */
    @Override
    protected final void onAccountChanged(AccountInfo info) {
        super.onAccountChanged(info);
        setContentView(R.layout.activity_quick_login);

        loadingDialog = new LoadingDialog(this);

        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_user_nick_name);
        emailView = (TextView) findViewById(R.id.tv_user_email);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        accountList = (ListView) findViewById(R.id.lv_login_account);

        findViewById(R.id.user_login_info_layout).setOnClickListener(this);
        findViewById(R.id.btn_instant_login).setOnClickListener(this);
        findViewById(R.id.tv_login_in).setOnClickListener(this);
        findViewById(R.id.tv_create_account).setOnClickListener(this);

        cancelLoadTask();
        loadAccountsTask = new UserQuickLoginTask(this, (byte) 0);
        loadAccountsTask.execute();
    }

    /**
     * Stops a running load and sends the register-page stats gathered since the page was marked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoadTask();

        RegisterPageReport.getInstance().report();
    }

    /**
     * Only a RUNNING task is cancelled (with interrupt) and cleared; a pending or finished one
     * keeps its reference until the caller overwrites it.
     */
    private void cancelLoadTask() {
        boolean needToCancel = loadAccountsTask != null
                && loadAccountsTask.getStatus() == Status.RUNNING;
        if (needToCancel) {
            loadAccountsTask.cancel(true);
            loadAccountsTask = null;
        }
    }

    private void showLoadingDialog(int resId) {
        loadingDialog.show(1, resId);
    }

    void showLoading() {
        showLoadingDialog(R.string.str_loading);
    }

    // 用读取到的账号列表填充下拉列表
    void setAccountList(List<SSOLoginInfoItem> accounts) {
        accountAdapter = new QuickLoginAccountAdapter(this, this, accounts);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(this);
    }

    void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Shows getServerAddress() as the name, falling back to getUserId() when it is empty. A null
     * icon shows the default customer image, and the email line (getPackageName()) is visible only
     * for login type 6.
     */
    void showAccountInfo(SSOLoginInfoItem login) {
        String nickName = login.getServerAddress();
        this.nickNameView.setText(nickName);
        if (TextUtils.isEmpty(nickName)) {
            nickName = login.getUserId();
            this.nickNameView.setText(nickName);
        }
        Bitmap iconPath = login.getIcon();
        if (iconPath == null) {
            this.avatarView.setImageResource(R.drawable.ic_customer);
        } else {
            this.avatarView.setImageBitmap(iconPath);
        }

        if (login.getLoginType() == 6) {
            this.emailView.setVisibility(View.VISIBLE);
            this.emailView.setText(login.getPackageName());
        } else {
            this.emailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header toggles the list and swaps the arrow image; report code 11 is sent on every
        // toggle.
        switch (v.getId()) {
        case R.id.user_login_info_layout:
            if (accountList.getVisibility() == View.VISIBLE) {
                accountList.setVisibility(View.GONE);
                setArrowExpanded();
            } else {
                accountList.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.quick_login_arrow_collapse);
            }
            LoginPageReporter.reportLoginClick(11);
            break;

        case R.id.btn_instant_login:
            // Clicks with no chosen account are ignored. Otherwise the attempt is reported and
            // timed even when offline, where only a toast appears.
            if (selectedAccount != null) {
                LoginPageReporter.reportLoginClick(19);
                lastLoginTime = System.currentTimeMillis();

                if (NetworkUtils.isNetworkAvailable(this)) {
                    showLoadingDialog(R.string.str_loading_login);
                    accountEngine.loginWithSso(selectedAccount, loginCallback);
                } else {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                }
            }
            break;

        case R.id.tv_login_in:
            IntentHelper.startActivityByClass(this, UserLoginActivity.class);
            break;

        case R.id.tv_create_account:
            IntentHelper.startActivityByClass(this, UserRegisterActivity.class);
            break;

        default:
            break;
        }
    }

    private void setArrowExpanded() {
        arrowView.setImageResource(R.drawable.quick_login_arrow_expand);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedAccount = accountAdapter.getItem(position);
        showAccountInfo(selectedAccount);
        accountList.setVisibility(View.GONE);
        setArrowExpanded();
    }

    // 以下函数实现双击返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed (true) while loading shows, and an open list is closed first.
        // Otherwise the first press shows a toast and arms exitPending, which a Timer clears after
        // 2000 ms. A second press in time finishes, cancels pending tasks and releases the shared
        // engine. Menu key-down returns true and does nothing; other keys go to the parent.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog.isShowing()) {
                return r;
            }

            if (accountList.getVisibility() == View.VISIBLE) {
                accountList.setVisibility(View.GONE);
                setArrowExpanded();
                return r;
            }

            if (!this.exitPending) {
                this.exitPending = true;
                Toast.makeText(KBackupApplication.mContext, R.string.main_toast_exit,
                        Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                this.finish();
                BackupEngineClient engine = BackupEngineClient.getInstance();
                engine.cancelPendingTasks();
                engine.release();
            }
            // Both exit-path branches reach here and return false.
            r = false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 菜单键按下时不做处理
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    /**
     * Tab stat 12 is sent once per instance through the inherited statsReported flag, before the
     * parent's onResume runs.
     */
    @Override
    protected void onResume() {
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(12);
        }

        super.onResume();
    }
}
