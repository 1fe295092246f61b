/*
 * Lists the device contacts that have a usable email address, lets the user tick which ones to
 * invite, and sends the ticked addresses through MissionWorker. onCreate reads contact emails page
 * by page from BackupEngineClient and builds ListItem rows that all start selected. It also fills
 * checkedEmails with the same addresses. Row taps and the title checkbox keep the rows' flags and
 * that set in step, and each change calls updateSpaceInfo to redraw the counts, the gained-space
 * text and the bar. The mission result reaches the handler, which reports it and, on success,
 * returns the completion info to the caller; finish always sends a summary report.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.InviteFriendsReporter;
import com.drarivik.kbackup.BmKInfoc.InviteStatusReporter;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.FriendListAdapter;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.mission.MissionError;
import com.drarivik.kbackup.mission.MissionTransfer.MissionCompleteInfo;
import com.drarivik.kbackup.mission.MissionWorker;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.ActivityTitleRightLayout;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View lineView; // 分割线
	/**
	 * Bar whose width updateSpaceInfo sets to a fraction of its parent's width.
	 */
	View progressView; // 滚动条的View
	private View emptyLayout; // 没有好友时的显示布局
	private ListView friendList; // 好友列表
	private TextView gainSpaceText; // 能获得的空间
	private TextView totalSpaceText; // 总共能获得的空间
	private Button sendInviteButton; // 发送邀请按钮

	private FriendListAdapter friendAdapter; // 好友列表的Adapter
	private ActivityTitleRightLayout titleRightLayout; // title上面的checkbox显示列表

	// UI相关资源
	private ImageCache imageCache;
	/**
	 * Shown while an invite is being sent; the handler dismisses it for every message it receives.
	 */
	LoadingDialog progressDialog;

	private BackupEngineClient contactEngine;
	private Set<String> checkedEmails; // 保存选中的好友邮箱
	/**
	 * Rows shown in the list, sorted by NameComparator and handed to the adapter.
	 */
	private List<ListItem> friends;

	private MissionWorker missionRunner; // 任务类
	/**
	 * These two flags and checkedCount are only read by finish for the summary report;
	 * checkedCount is set only when an invite is sent, so it stays 0 if none was.
	 */
	private boolean selectAllPressed = false;
	private boolean sendPressed = false;
	private int checkedCount = 0;

	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if (progressDialog != null)
				progressDialog.dismiss();

			switch (msg.what) {
			// On success the MissionCompleteInfo goes back to the caller under
			// "mission_complete_info" with RESULT_OK, replacing the RESULT_CANCELED set in
			// onCreate.
			case 1004: {
				MissionCompleteInfo missionCompleteInfo = (MissionCompleteInfo) msg.obj;
				reportInviteDone();
				Intent intent = new Intent();
				intent.putExtra("mission_complete_info",
						missionCompleteInfo);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case 1002: {
				MissionError missionError = (MissionError) msg.obj;
				reportInviteResult(missionError);
				// an error also shows the network error toast
			}
			default:
				ToastUtils.showShortResource(getApplicationContext(),
						R.string.invite_friend_toast_net_error);
				return;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite_friend);
		// Default result, so leaving by any other path tells the caller that no invite finished.
		setResult(RESULT_CANCELED);

		lineView = findViewById(R.id.line);
		progressView = findViewById(R.id.progress);
		emptyLayout = findViewById(R.id.empty_layout);
		friendList = (ListView) findViewById(R.id.friend_list);
		gainSpaceText = (TextView) findViewById(R.id.gain_space);
		totalSpaceText = (TextView) findViewById(R.id.total_space);
		sendInviteButton = (Button) findViewById(R.id.send_invite);

		titleRightLayout = (ActivityTitleRightLayout) findViewById(R.id.activity_title_right_layout);
		// Fixed total, equal to the 180-friend cap times the 50 MB per friend used in
		// updateSpaceInfo.
		totalSpaceText.setText("9000MB");
		titleRightLayout.setCheckBoxOnClickListener(this);

		findViewById(R.id.send_invite).setOnClickListener(this);
		findViewById(R.id.activity_custom_titile).setOnClickListener(this);

		contactEngine = BackupEngineClient.getInstance();
		missionRunner = new MissionWorker(handler);
		progressDialog = new LoadingDialog(this);

		checkedEmails = new HashSet<String>();
		friends = new ArrayList<ListItem>();
		imageCache = new SimpleImageCache(KPictureDef.thumbCacheBytes);

		// 读取联系人
		Set<String> emails = new HashSet<String>();
		// Offset grows by each page's size, and the loop stops on a null map, an empty page, or a
		// page without exactly 100 items; pages of 100, 100 and 37 items read offsets 0, 100 and
		// 200, then stop.
		for (int offset = 0;;) {
			Map<String, ContactsEmailItem> contactEmailItemMap = contactEngine
					.loadContactEmails(offset);
			if (contactEmailItemMap == null) {
				break;
			}
			Collection<ContactsEmailItem> contactEmailItems = contactEmailItemMap
					.values();
			if (CollectionUtils.isCollectionEmpty(contactEmailItems)) {
				break;
			}
			offset += contactEmailItems.size();
			for (ContactsEmailItem item : contactEmailItems) {
				// Only the first email of each contact is used; the contact's other addresses are
				// ignored.
				String email = CollectionUtils.isCollectionEmpty(item
						.getEmailIds()) ? null : item.getEmailIds().get(0);
				// The emails set drops duplicates, so two contacts sharing one address give a
				// single row.
				if (IntentHelper.isValidEmail(email) && !emails.contains(email)) {
					emails.add(email);
					ListItem friend = new ListItem();
					friend.selected = true;
					friend.path = email;
					// The row title falls back to the address when the contact's email type text
					// is empty.
					friend.name = (TextUtils.isEmpty(item.getEmailType()) ? email
							: item.getEmailType());
					friend.summary = item.getNote();
					friends.add(friend);
					checkedEmails.add(email);
				}
			}
			// a full page of 100 items means there may be more to read
			if (contactEmailItems.size() != 100) {
				break;
			}
		}

		// The adapter and item listener are only set when there are friends, so friendAdapter
		// stays null otherwise; the select-all branch checks friends before touching it.
		if (CollectionUtils.isCollectionEmpty(friends)) {
			showEmptyState(true);
		} else {
			showEmptyState(false);
			Collections.sort(friends, new NameComparator());
			friendAdapter = new FriendListAdapter(this, friends);
			friendAdapter.setImageCache(imageCache);
			friendList.setAdapter(friendAdapter);
			friendList.setOnItemClickListener(this);
		}
		updateSpaceInfo();
	}

	protected static void reportInviteDone() {
		InviteStatusReporter.getInstance().setInviteStatus((byte) 1);
		InviteStatusReporter.getInstance().report();
	}

	/**
	 * Turns a mission error into one status byte and reports it. For errorType 3, codes 1 to 7
	 * become statuses 2 to 8 (code 4 gives 5), and other codes give 0. For errorType 2, code -6
	 * gives 9 and others give 10. Any other type gives 10.
	 */
	protected static void reportInviteResult(MissionError missionError) {
		if (missionError.errorType == 3) {
			// maps the error code to the reported status
			switch (missionError.errorCode) {
			case 1:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 2);
				break;
			case 2:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 3);
				break;
			case 3:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 4);
				break;
			case 4:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 5);
				break;
			case 5:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 6);
				break;
			case 6:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 7);
				break;
			case 7:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 8);
				break;
			default:
				InviteStatusReporter.getInstance().setInviteStatus((byte) 0);
				break;
			}
			InviteStatusReporter.getInstance().report();
		} else if (missionError.errorType == 2) {
			if (missionError.errorCode == -6) {
				InviteStatusReporter.getInstance().setInviteStatus((byte) 9);
			} else {
				InviteStatusReporter.getInstance().setInviteStatus((byte) 10);
			}

			InviteStatusReporter.getInstance().report();
		} else {
			InviteStatusReporter.getInstance().setInviteStatus((byte) 10);
			InviteStatusReporter.getInstance().report();
		}
	}

	@Override
	public void finish() {
		// Counts every listed row, ticked or not; stays 0 when friends was never created.
		int countContact = 0;
		if (friends != null) {
			countContact = friends.size();
		}

		InviteFriendsReporter instance = InviteFriendsReporter.getInstance();
		// 如果点了的话，就设置0，如果没点的话，就设置1
		instance.setClickSelectAll(selectAllPressed ? (byte) 0 : (byte) 1);
		instance.setClickInvite(sendPressed ? (byte) 0 : (byte) 1);
		instance.setCountContacts(countContact);
		instance.setCountSentContacts(checkedCount);
		instance.report();

		super.finish();
	}

	protected void onDestroy() {
		// The reset to null makes a repeated call skip the clear.
		if (null != imageCache) {
			imageCache.clearCache();
			imageCache = null;
		}
		super.onDestroy();
	}

	/**
	 * False until the first updateSpaceInfo call; it picks the delay of the bar-resizing runnable.
	 */
	private boolean inviteScheduled;

	/**
	 * With no friends the send button becomes a back button, which matches onClick finishing when
	 * friends is empty.
	 */
	private void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			lineView.setVisibility(View.GONE);
			friendList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			sendInviteButton.setText(R.string.invite_friend_btn_back);
		} else {
			lineView.setVisibility(View.VISIBLE);
			friendList.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			sendInviteButton.setText(R.string.invite_friend_btn_send);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_custom_titile:
			finish();
			break;

		case R.id.title_check_box:
			// Records that select-all was used, for the finish report, even when the list is
			// empty.
			selectAllPressed = true;
			boolean checked = titleRightLayout.getCheckBoxCheckedState();
			if (!CollectionUtils.isCollectionEmpty(friends)) {
				// The set is rebuilt from scratch: a ticked box adds every row's address, and an
				// unticked one leaves the set empty.
				checkedEmails.clear();
				for (ListItem friend : friends) {
					if (checked) {
						friend.selected = true;
						checkedEmails.add(friend.path);
					} else {
						friend.selected = false;
					}
				}
				friendAdapter.notifyDataSetChanged();
				updateSpaceInfo();
			}
			break;

		case R.id.send_invite:
			sendPressed = true;
			if (CollectionUtils.isCollectionEmpty(friends)) {
				finish();
			} else if (CollectionUtils.isCollectionEmpty(checkedEmails)) {
				ToastUtils.showShortResource(getApplicationContext(),
						R.string.invite_friend_toast_no_checked);
			} else {
				// tmp refers to the same set object as checkedEmails.
				Set<String> tmp = checkedEmails;
				if (progressDialog != null) {
					progressDialog.show(1, "");
				}
				missionRunner.sendMailReport(tmp);

				if (checkedEmails != null) {
					checkedCount = checkedEmails.size();
				} else {
					checkedCount = 0;
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the row and adds or removes its address, so checkedEmails matches the ticked
		// rows.
		FriendListAdapter adapter = (FriendListAdapter) parent.getAdapter();
		ListItem friend = adapter.getItem(position);
		if (friend.selected) {
			friend.selected = false;
			checkedEmails.remove(friend.path);
		} else {
			friend.selected = true;
			checkedEmails.add(friend.path);
		}
		adapter.notifyDataSetChanged();
		updateSpaceInfo();
	}

	/**
	 * Recomputes counts from friends and checkedEmails. For example, 3 ticked out of 10 shows
	 * 3/10, "150MB" and a bar at 3/180 of the parent's width; 200 ticked is capped to 180, giving
	 * 9000MB and a full-width bar.
	 */
	private void updateSpaceInfo() {
		int totalCount = (friends == null ? 0 : friends.size());
		// This local shadows the field of the same name, so the field read by finish is not
		// changed here.
		int checkedCount = (checkedEmails == null ? 0 : checkedEmails.size());
		if (checkedCount > totalCount) {
			checkedCount = totalCount;
		}
		titleRightLayout.updateTitleRightLayoutCheckBoxAndTextView(checkedCount,
				totalCount);
		// 如果没有邮箱的话，要隐藏ActivityTitleRightLayout
		titleRightLayout.setVisibility(totalCount == 0 ? View.GONE
				: View.VISIBLE);
		// the gained space counts at most 180 friends
		if (checkedCount > 180) {
			checkedCount = 180;
		}
		String spaceText = getString(R.string.invite_friend_will_get_space,
				checkedCount * 50 + "MB");
		gainSpaceText.setText(spaceText);

		// Fraction of the 180 cap, between 0.0 and 1.0 after the clamps above.
		final float ratio = checkedCount / 180.0F;
		// The first call, made from onCreate before layout, waits 100 ms; later calls post at
		// once. The parent's width is read when the runnable runs.
		long delay = inviteScheduled ? 0 : 100;
		inviteScheduled = true;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = progressView
						.getLayoutParams();
				layoutParams.width = (int) (((ViewGroup) progressView
						.getParent()).getWidth() * ratio);
				progressView.setLayoutParams(layoutParams);
			}
		}, delay);
	}

}
