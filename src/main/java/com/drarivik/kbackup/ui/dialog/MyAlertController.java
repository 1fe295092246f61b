/*
 * Builds and runs the layout of a custom alert dialog inside a given Window. Callers first store
 * content and options such as title, message, buttons, custom view, list and paddings. setupView
 * then inflates the dialog layout once, sizes the window from the display metrics, and shows,
 * hides or removes each panel according to that stored state. Button clicks go through one shared
 * listener, which posts a copy of the button's message and then, unless the button's dismiss flag
 * is cleared, a dismiss message to a ButtonHandler bound to the dialog. After showing,
 * resizeWindow can cap the window at 60% of the screen height.
 */
package com.drarivik.kbackup.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.util.DisplayUtils;

public final class MyAlertController {

	/**
	 * Always a ButtonHandler for the dialog. setButton builds listener messages with it as their
	 * target, and the click listener posts dismiss requests to it.
	 */
	Handler mHandler;

	private HorizontalScrollView mHorizontalScrollView;
	ScrollView mScrollView;

	private final Context mContext;
	final DialogInterface mDialogInterface;
	private final Window mWindow;

	private CharSequence mTitle;
	private TextView mTitleView;
	private CharSequence mSubtitle;
	private TextView mSubtitleView;
	private boolean mTitleBarDark;

	private View mCustomTitleView;
	private int mIconId;

	private CharSequence mMessage;
	private TextView mMessageView;

	Button mButtonPositive;
	private CharSequence mButtonPositiveText;
	/**
	 * Null means a click on this button sends no callback, though it may still dismiss the dialog.
	 */
	Message mButtonPositiveMessage;
	private boolean mPositiveWarning;
	private boolean mPositiveHighlight;

	private boolean mNegativeEnabled = true;
	Button mButtonNegative;
	private CharSequence mButtonNegativeText;
	Message mButtonNegativeMessage;

	Button mButtonNeutral;
	private CharSequence mButtonNeutralText;
	Message mButtonNeutralMessage;

	private View mCustomView;
	private boolean mCustomPaddingZero;
	private boolean mDefaultPadding;
	private boolean mViewPaddingSpecified = false;
	private int mViewPaddingLeft;
	private int mViewPaddingTop;
	private int mViewPaddingRight;
	private int mViewPaddingBottom;

	ListView mListView;
	ListAdapter mAdapter;
	/**
	 * Read by setupView, which checks this row and moves the list to it; -1, or any negative
	 * value, leaves the list unchecked.
	 */
	int mCheckedItem = -1;

	private boolean mForceInverseBackground;

	/**
	 * Per-button dismiss switches read by the click listener. They default to true, so a click
	 * dismisses the dialog after its callback unless the flag is cleared.
	 */
	boolean mDismissPositive = true;
	boolean mDismissNegative = true;
	boolean mDismissNeutral = true;

	private LinearLayout mTopPanel;

	private View mLogoLeft;
	private View mLogoRight;

	boolean mFirstLayout = true;
	/**
	 * When true and a custom view is set, setupView paints parentPanel transparent.
	 */
	boolean mParentTransparent = false;
	private final int mDefaultSpacing;

	Button.OnClickListener mButtonHandler = new Button.OnClickListener() {
		@Override
		public final void onClick(View v) {

			Message m = null;
			boolean dismiss = true;
			if (v == mButtonPositive && mButtonPositiveMessage != null) {
				// A copy is sent because a delivered message is recycled by the looper, which
				// would leave the stored template unusable for the next click.
				m = Message.obtain(mButtonPositiveMessage);
				dismiss = mDismissPositive;
			} else if (v == mButtonNegative && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
				dismiss = mDismissNegative;
			} else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
				m = Message.obtain(mButtonNeutralMessage);
				dismiss = mDismissNeutral;
			}
			// A button with no message still falls through to the dismiss step below.
			if (m != null) {
				m.sendToTarget();
			}

			// Both messages are queued. When the callback message also targets mHandler, it was
			// queued first and so runs before the dismissal.
			if (dismiss) {
				mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
						mDialogInterface).sendToTarget();
			}
		}
	};

	/**
	 * When true, setupView shows the message through scrollView2 and message2, which sit inside
	 * the horizontal scroll view, instead of through scrollView and message.
	 */
	boolean mUseAltLayout = false;

	public MyAlertController(Context context, DialogInterface di, Window window) {
		this.mDefaultSpacing = DisplayUtils.dpToPx(6.0f);
		this.mContext = context;
		this.mDialogInterface = di;
		this.mWindow = window;

		// The handler holds the dialog weakly, and it is bound to the looper of the thread that
		// creates the controller.
		this.mHandler = new ButtonHandler(di);

	}

	/**
	 * Whether the view or one of its descendants is a text editor.
	 */
	private static boolean containsTextEditor(View view) {

		if (view.onCheckIsTextEditor()) {
			return true;
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewgroup = (ViewGroup) view;
			int childCount = viewgroup.getChildCount();
			// Searches depth first, checking children from last to first, and stops at the first
			// editor it finds; an empty group yields false.
			do {
				if (childCount <= 0) {
					break;
				}
				if (containsTextEditor(viewgroup.getChildAt(--childCount))) {
					return true;
				}
			} while (true);
		}
		return false;
	}

	public final void setupView() {
		DisplayMetrics dm;
		float d;
		int i;
		int j;
		WindowManager.LayoutParams lp;

		// Window features must be requested before setContentView below, or the platform throws.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);

		// Without a text editor in the custom view, keep the window away from
		// the input method.
		if (mCustomView == null
				|| !MyAlertController.containsTextEditor(mCustomView)) {
			mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

		mWindow.setContentView(R.layout.my_alert_dialog);

		dm = new DisplayMetrics();
		mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		d = dm.density;
		i = dm.widthPixels;
		j = dm.heightPixels;
		lp = mWindow.getAttributes();
		// Small screens, at most 240 pixels wide or 320 high, use the full width. Otherwise the
		// width starts at 315dp; if that leaves at least 20% of the screen spare, it switches to
		// the full width, and then takes 90%. Example: at 1080 pixels wide and density 2 the start
		// is 630, the spare 450 is at least 216, so the result is 1080 * 0.9 = 972. At density 3
		// the start is 945 and the spare 135 is under 216, so the result is 945 * 0.9 = 850.
		if ((i <= 240) || (j <= 320)) {
			lp.width = i;
		} else {
			lp.width = (int) (315 * d);

			int tmpWidth = lp.width;

			if (i > lp.width) {
				if (i - lp.width >= i * 0.2) {
					tmpWidth = i;
				}
			}
			tmpWidth = (int) (tmpWidth * 0.9);
			lp.width = tmpWidth;
			
			// In this orientation the width shrinks further to 60%; for example, 850 becomes 510.
			if (this.mContext.getResources().getConfiguration().orientation == 2) {
				lp.width = (int) (0.6 * lp.width);
			}
		}

		lp.gravity = 17;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);

		mWindow.setBackgroundDrawableResource(R.drawable.trans_piece);

		LinearLayout contentPanel = (LinearLayout) mWindow
				.findViewById(R.id.contentPanel);
		// Only one of the two scroll views stays visible. mScrollView below points at the visible
		// one, so later steps and key handling use it.
		if (mUseAltLayout) {
			mWindow.findViewById(R.id.scrollView).setVisibility(View.GONE);
			mWindow.findViewById(R.id.scrollView2)
					.setVisibility(View.VISIBLE);
		} else {
			mWindow.findViewById(R.id.scrollView2)
					.setVisibility(View.GONE);
			mWindow.findViewById(R.id.scrollView)
					.setVisibility(View.VISIBLE);
		}
		this.mScrollView = (ScrollView) mWindow
				.findViewById(mUseAltLayout ? R.id.scrollView2
						: R.id.scrollView);		
		this.mScrollView.setFocusable(false);
		// Runs on every global layout pass, so the height cap is reapplied whenever the content
		// changes size.
		this.mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Fit the scroll view to its content, at most 60% of the
						// screen height minus 140dp.
						View view = MyAlertController.this.mScrollView
								.getChildAt(0);
						if (view != null) {
							int i = view.getHeight();
							int j = (int) (0.6f * DisplayUtils.getScreenHeight() - DisplayUtils
									.dpToPx(140.0f));
							// Example: if the screen height is 2000 and dpToPx(140) returns 420,
							// the cap is 1200 - 420 = 780. Content 500 tall keeps 500, while
							// content 1000 tall is cut to 780.
							if (i <= j) {
								j = i;
							}
							DisplayUtils.setViewHeight(MyAlertController.this.mScrollView,
									j);
						}
					}
				});

		mHorizontalScrollView = (HorizontalScrollView) mWindow
				.findViewById(R.id.horizontalScrollView);
		this.mHorizontalScrollView.setFocusable(false);
		this.mMessageView = (TextView) mWindow.findViewById(mUseAltLayout ? R.id.message2
				: R.id.message);
		if (this.mMessageView != null) {
			// With a message, the background of the view that holds it is cleared. Without a
			// message, that background is reused below for the list.
			if (mMessage != null) {
				this.mMessageView.setText(this.mMessage);
				if (mUseAltLayout) {
					mWindow.findViewById(R.id.horizontalScrollView)
							.setBackgroundDrawable(null);
				} else {
					mWindow.findViewById(R.id.scrollView)
							.setBackgroundDrawable(null);
				}
			} else {

				// Without a message the text view is removed, not just hidden. In the alternative
				// layout the whole horizontal scroll view is removed too.
				this.mMessageView.setVisibility(View.GONE);
				if (mUseAltLayout) {
					this.mHorizontalScrollView
							.removeView(this.mMessageView);
					this.mScrollView
							.removeView(this.mHorizontalScrollView);
				} else {
					this.mScrollView.removeView(this.mMessageView);
				}

				// A list replaces the scroll view inside contentPanel, takes its background and
				// fills the panel. Height 0 with weight 1 lets contentPanel take the space its
				// siblings leave.
				if (this.mListView != null) {
					if (mUseAltLayout) {
						this.mListView
								.setBackgroundDrawable(this.mHorizontalScrollView
										.getBackground());
					} else {
						this.mListView
								.setBackgroundDrawable(this.mScrollView
										.getBackground());
					}

					contentPanel.removeView(mWindow.findViewById(mUseAltLayout ? R.id.scrollView2
							: R.id.scrollView));
					contentPanel.addView(this.mListView,
							new LinearLayout.LayoutParams(-1, -1));
					contentPanel
							.setLayoutParams(new LinearLayout.LayoutParams(-1,
									0, 1.0f));
				} else {
					// customPanel is read here before the custom-view step below sets its
					// visibility, so this sees the state the layout left it in.
					contentPanel.setVisibility(View.GONE);
					if (mWindow.findViewById(R.id.customPanel).getVisibility() == View.GONE) {
						mWindow.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(
								View.GONE);
					}
				}
			}
		}

		// 设置按钮区域控件
		// whichButtons bits: 1 positive, 2 negative, 4 neutral
		int whichButtons = 0;
		int buttonsSpacing = this.mDefaultSpacing;

		this.mButtonPositive = (Button) mWindow.findViewById(R.id.button1);
		// The shared listener is attached even to buttons that end up hidden; a null or empty text
		// hides a button.
		this.mButtonPositive.setOnClickListener(this.mButtonHandler);
		if (TextUtils.isEmpty(this.mButtonPositiveText)) {
			this.mButtonPositive.setVisibility(View.GONE);
		} else {
			this.mButtonPositive.setText(this.mButtonPositiveText);
			this.mButtonPositive.setVisibility(View.VISIBLE);

			whichButtons |= 1;

			// Highlight wins over warning: with both flags set, the highlight background is used.
			int drawableId = mPositiveHighlight ? R.drawable.dialog_button_bg
					: mPositiveWarning ? R.drawable.dialog_right_button_warning_bg
							: R.drawable.dialog_right_button_bg;
			this.mButtonPositive.setBackgroundResource(drawableId);
			if (mPositiveHighlight) {
				int color = this.mContext.getResources().getColor(
						R.color.dialog_btn_color);
				this.mButtonPositive.setTextColor(color);
			}
		}

		this.mButtonNegative = (Button) mWindow.findViewById(R.id.button2);
		this.mButtonNegative.setOnClickListener(this.mButtonHandler);
		if (TextUtils.isEmpty(this.mButtonNegativeText)) {
			this.mButtonNegative.setVisibility(View.GONE);

			mWindow.findViewById(R.id.btn2_solid_split_line).setVisibility(
					View.GONE);
		} else {
			this.mButtonNegative.setText(this.mButtonNegativeText);
			this.mButtonNegative.setVisibility(View.VISIBLE);

			whichButtons |= 2;
			// 设置Nagative文字颜色
			int color = mNegativeEnabled ? R.color.dialog_btn_color
					: R.color.dialog_text_disable;
			// Only the text color shows the disabled state; the button keeps its click listener.
			this.mButtonNegative.setTextColor(this.mContext.getResources()
					.getColor(color));

		}

		this.mButtonNeutral = (Button) mWindow.findViewById(R.id.button3);
		this.mButtonNeutral.setOnClickListener(this.mButtonHandler);
		if (TextUtils.isEmpty(this.mButtonNeutralText)) {
			this.mButtonNeutral.setVisibility(View.GONE);

			mWindow.findViewById(R.id.btn3_solid_split_line).setVisibility(
					View.GONE);
		} else {
			this.mButtonNeutral.setText(this.mButtonNeutralText);
			this.mButtonNeutral.setVisibility(View.VISIBLE);

			whichButtons |= 4;
		}

		// 按钮
		if (whichButtons == 1) {
			// A single visible button is stretched to full width. For example, only a negative
			// text gives whichButtons 2, while positive plus negative gives 3 and leaves both
			// buttons as laid out.
			styleButton(this.mButtonPositive);
		} else if (whichButtons == 2) {
			styleButton(this.mButtonNegative);
		} else if (whichButtons == 4) {
			styleButton(this.mButtonNeutral);
		}

		View buttonPanel = mWindow.findViewById(R.id.buttonPanel);
		// With no buttons at all, the whole button panel and its bottom split line are hidden.
		if (whichButtons == 0) {
			buttonPanel.setVisibility(View.GONE);
			mWindow.findViewById(R.id.bottom_solid_split_line).setVisibility(
					View.GONE);
		}

		// 设置标题区域控件
		mTopPanel = (LinearLayout) mWindow.findViewById(R.id.topPanel);
		boolean hasTitle = false;
		// A custom title replaces the text template but still counts as a title for the divider
		// choice below.
		if (mCustomTitleView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			this.mTopPanel.addView(mCustomTitleView, params);
			mWindow.findViewById(R.id.title_template).setVisibility(View.GONE);
			hasTitle = true;
		} else {
			// A null or empty title hides both the template and topPanel, so the icon and subtitle
			// are not applied either.
			hasTitle = !TextUtils.isEmpty(mTitle) ? true : false;
			if (hasTitle) {

				this.mTitleView = (TextView) mWindow
						.findViewById(R.id.alertTitle);
				this.mTitleView.setText(this.mTitle);
				if (this.mIconId != 0) {
					this.mTitleView.setCompoundDrawablesWithIntrinsicBounds(this.mIconId, 0, 0, 0);
				}

				if (!TextUtils.isEmpty(mSubtitle)) {
					this.mSubtitleView = (TextView) mWindow
							.findViewById(R.id.alertTitle2);
					this.mSubtitleView.setVisibility(View.VISIBLE);
					this.mSubtitleView.setText(this.mSubtitle);
				}

				this.mLogoLeft = mWindow.findViewById(R.id.logo1);
				this.mLogoRight = mWindow.findViewById(R.id.logo2);
				// Applied only now because the title, subtitle and logo views were just looked up.
				// A dark bar shows the logos in place of the title text.
				setTitleBarDark(this.mTitleBarDark);
			} else {

				mWindow.findViewById(R.id.title_template).setVisibility(
						View.GONE);

				this.mTopPanel.setVisibility(View.GONE);
			}
		}

		// ------ 设置自定义区域的view start
		if (mCustomView != null) {
			FrameLayout custPanel = (FrameLayout) mWindow
					.findViewById(R.id.customPanel);
			custPanel.setVisibility(View.VISIBLE);

			// The divider between title and custom area shows only when there is a title.
			if (hasTitle) {
				mWindow.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.VISIBLE);
			} else {
				mWindow.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
			}

			if (mParentTransparent) {
				mWindow.findViewById(R.id.parentPanel).setBackgroundColor(
						mWindow.getContext().getResources()
								.getColor(android.R.color.transparent));
			}

			LinearLayout customPanel = (LinearLayout) mWindow
					.findViewById(R.id.custom_view);
			// Padding order matters: zero padding is applied first, then explicit padding from
			// setCustomViewWithPadding, then default padding further down, and the last one wins.
			// Example: explicit 10, 10, 10, 10 plus default padding ends as 18dp, 0, 18dp, 16dp.
			if (mCustomPaddingZero) {
				customPanel.setPadding(0, 0, 0, 0);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			customPanel.addView(mCustomView, params);

			if (mViewPaddingSpecified) {
				customPanel.setPadding(this.mViewPaddingLeft,
						this.mViewPaddingTop, this.mViewPaddingRight,
						this.mViewPaddingBottom);
			}

			// With a list in contentPanel, the custom panel gets weight 0, which leaves the extra
			// height to the list.
			if (this.mListView != null) {
				((LinearLayout.LayoutParams) custPanel.getLayoutParams()).weight = 0;
			}
		} else {
			mWindow.findViewById(R.id.customPanel).setVisibility(View.GONE);
			// Without a custom view, the divider is hidden only if the content panel is gone as
			// well.
			if (mWindow.findViewById(R.id.contentPanel).getVisibility() == View.GONE) {
				mWindow.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
			}
		}
		// -----设置自定义区域的view end

		// 自定义区域
		if (mDefaultPadding) {
			// Default padding runs last. It overrides earlier padding on custom_view, also pads
			// contentPanel, and hides the divider.
			int marginLR = DisplayUtils.dpToPx(18.0f);
			int marginB = DisplayUtils.dpToPx(16.0f);

			mWindow.findViewById(R.id.custom_view).setPadding(marginLR, 0,
					marginLR, marginB);

			mWindow.findViewById(R.id.contentPanel).setPadding(marginLR, 0,
					marginLR, marginB);

			mWindow.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
		}

		// 设置listView
		if (this.mListView != null && this.mAdapter != null) {
			this.mListView.setAdapter(this.mAdapter);
			int checkedItem = this.mCheckedItem;
			if (checkedItem >= 0) {
				this.mListView.setItemChecked(checkedItem, true);
				this.mListView.setSelection(checkedItem);
			}
		}
	}

	/**
	 * 设置标题
	 */
	public final void setTitle(CharSequence title) {
		// If the title was empty when setupView ran, mTitleView stays null, so a later title is
		// only stored and not shown.
		mTitle = title;
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * Icon shown before the title; 0 for none.
	 */
	public final void setIcon(int iconId) {
		// Read only by setupView, so it takes effect only if set before then.
		this.mIconId = iconId;
	}

	/**
	 * Asks for a window without the platform title bar before any content is set, so the
	 * dialog's own title panel is the only one.
	 */
	public final void setupDialogHierarchy() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 设置标题的自定义view
	 */
	public final void setCustomTitle(View customTitleView) {
		// Read only by setupView, so it must be set before the dialog is created.
		this.mCustomTitleView = customTitleView;
	}

	/**
	 * 设置提示内容
	 */
	public final void setMessage(CharSequence message) {
		mMessage = message;
		// If the message was null when setupView ran, the view was removed from the layout, so
		// text set later is not shown.
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	public final void setSubtitle(CharSequence subtitle) {
		this.mSubtitle = subtitle;
		// mSubtitleView exists only if both a title and a subtitle were set when setupView ran.
		if (this.mSubtitleView != null) {
			this.mSubtitleView.setVisibility(View.VISIBLE);
			this.mSubtitleView.setText(subtitle);
		}
	}

	public final void setTitleBarDark(boolean titleBarDarkOn) {
		this.mTitleBarDark = titleBarDarkOn;
		// Before setupView every view is still null, so only the flag is stored; setupView applies
		// it.
		if (titleBarDarkOn) {
			if (mTopPanel != null) {
				mTopPanel.setBackgroundResource(R.drawable.dialog_title_bg);
			}

			if (this.mTitleView != null) {
				this.mTitleView.setVisibility(View.GONE);
			}
			if (this.mSubtitleView != null) {
				this.mSubtitleView.setVisibility(View.GONE);
			}

			if (this.mLogoLeft != null) {
				this.mLogoLeft.setVisibility(View.VISIBLE);
			}
			if (this.mLogoRight != null) {
				this.mLogoRight.setVisibility(View.VISIBLE);
			}
		} else {

			if (mTopPanel != null) {
				mTopPanel.setBackgroundDrawable(null);
			}

			if (this.mTitleView != null) {
				this.mTitleView.setVisibility(View.VISIBLE);
			}
			if (this.mSubtitleView != null) {
				this.mSubtitleView.setVisibility(View.VISIBLE);
			}

			if (this.mLogoLeft != null) {
				this.mLogoLeft.setVisibility(View.GONE);
			}
			if (this.mLogoRight != null) {
				this.mLogoRight.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set the view to display in that dialog.
	 */
	public final void setCustomView(View view) {
		// Clears any padding given earlier through setCustomViewWithPadding.
		this.mCustomView = view;
		this.mViewPaddingSpecified = false;
	}

	/**
	 * 自定义区域是否zero padding
	 */
	public final void setCustomPaddingZero(boolean isZeroPadding) {
		this.mCustomPaddingZero = isZeroPadding;
	}

	/**
	 * 自定义区域是否default padding
	 */
	public final void setDefaultPaddingEnabled(boolean isDefaultPadding) {
		this.mDefaultPadding = isDefaultPadding;
	}

	/**
	 * 设置负向按钮（取消）是否可用
	 */
	public final void setNegativeEnabled(boolean enabled) {
		this.mNegativeEnabled = enabled;
		// Before setupView only the flag is stored, and setupView then colors the text from it.
		if (this.mButtonNegative != null) {
			int color = this.mNegativeEnabled ? R.color.dialog_text_normal
					: R.color.dialog_text_disable;
			this.mButtonNegative.setTextColor(this.mContext.getResources()
					.getColor(color));
		}
	}

	/**
	 * 正向按钮（确定）用在警告性Dialog中的样式
	 */
	public final void setPositiveWarning(boolean flag) {
		this.mPositiveWarning = flag;
		// Once the button exists its background is replaced at once; before that, setupView reads
		// the flag.
		if (this.mButtonPositive != null) {
			int drawableId = mPositiveWarning ? R.drawable.dialog_right_button_warning_bg
					: R.drawable.dialog_right_button_bg;
			this.mButtonPositive.setBackgroundResource(drawableId);
		}
	}

	/**
	 * 正向按钮（确定）用在强调Dialog中的样式
	 */
	public final void setPositiveHighlight(boolean flag) {
		this.mPositiveHighlight = flag;
		if (this.mButtonPositive != null) {
			int drawableId = this.mPositiveHighlight ? R.drawable.dialog_button_bg
					: R.drawable.dialog_right_button_bg;
			this.mButtonPositive.setBackgroundResource(drawableId);

			// Turning highlight off restores the plain background but leaves the text color as it
			// is.
			if (this.mPositiveHighlight) {
				this.mButtonPositive.setTextColor(this.mContext.getResources()
						.getColor(R.color.dialog_btn_color));
			}

		}
	}

	/**
	 * See {@link #setCustomView(View)}; the given padding is applied to the
	 * custom area.
	 */
	public final void setCustomViewWithPadding(View view, int viewPaddingLeft,
			int viewPaddingTop, int viewPaddingRight, int viewPaddingBottom) {
		this.mCustomView = view;
		this.mViewPaddingSpecified = true;
		this.mViewPaddingLeft = viewPaddingLeft;
		this.mViewPaddingTop = viewPaddingTop;
		this.mViewPaddingRight = viewPaddingRight;
		this.mViewPaddingBottom = viewPaddingBottom;
	}

	/**
	 * Sets the text and the click message of a button; a listener takes the
	 * place of the message.
	 */
	public final void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, Message msg) {

		Message m = msg;
		// A listener becomes a message to mHandler with what set to the button constant and obj
		// set to the listener, which is the form ButtonHandler expects. Otherwise msg is used as
		// given, and a null msg means no callback.
		if (listener != null) {
			m = mHandler.obtainMessage(whichButton, listener);
		}
		// Stored only: setupView reads the text, so text set after it does not reach the button,
		// though a new message is used on later clicks.
		switch (whichButton) {

		case DialogInterface.BUTTON_POSITIVE:
			mButtonPositiveText = text;
			mButtonPositiveMessage = m;
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			mButtonNegativeText = text;
			mButtonNegativeMessage = m;
			break;

		case DialogInterface.BUTTON_NEUTRAL:
			mButtonNeutralText = text;
			mButtonNeutralMessage = m;
			break;

		default:
			// Any value other than the three DialogInterface button constants is rejected.
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	public final void setForceInverseBackground() {
		this.mForceInverseBackground = true;
	}

	public final boolean handleKeyDown(KeyEvent event) {
		// mScrollView is null until setupView runs, so earlier key events return false and fall
		// through to the Dialog.
		return (this.mScrollView != null) && (this.mScrollView.executeKeyEvent(event));
	}

	public final boolean handleKeyUp(KeyEvent event) {
		return (this.mScrollView != null) && (this.mScrollView.executeKeyEvent(event));
	}

	public boolean mAdjustHeight = false;

	public final void resizeWindow() {

		// Does nothing unless mAdjustHeight is set and the context is an Activity, whose window
		// manager supplies the screen height.
		if ((!mAdjustHeight || !(mContext instanceof Activity))) {
			return;
		}

		int mScreenHeight = 0;

		Activity activity = (Activity) mContext;
		WindowManager wm = activity.getWindowManager();
		if (wm != null) {
			Display d = wm.getDefaultDisplay();
			if (d != null) {
				mScreenHeight = d.getHeight();
			}
		}

		// A missing window manager or display, or a zero height, leaves the window as it is.
		if (mScreenHeight <= 0) {
			return;
		}

		if (this.mDialogInterface != null
				&& (this.mDialogInterface instanceof Dialog)) {
			Dialog dlg = (Dialog) this.mDialogInterface;
			Window window = dlg.getWindow();

			// Example: a 2000 pixel screen gives 2000 * 6 / 10 = 1200, and integer math truncates
			// any remainder.
			int maxHeight = mScreenHeight * 6 / 10;

			// Limit the dialog window to maxHeight once it has been laid out.
			DialogHandler handler = new DialogHandler() {
				@Override
				public void handleMessage(Message msg) {
					Window win = (Window) msg.obj;
					if (win != null) {
						View viewPanel = win
								.findViewById(R.id.parentPanel);
						if (viewPanel != null) {
							// A panel taller than the limit gets exactly the limit; otherwise the
							// window wraps the panel's measured height, and the width keeps the
							// panel's current width. With a limit of 1200, a 1500 pixel panel
							// becomes 1200, while a 900 pixel one stays 900.
							if (viewPanel.getHeight() > msg.arg1) {

								win.setLayout(viewPanel.getWidth(), msg.arg1);
							} else {
								win.setLayout(viewPanel.getWidth(),viewPanel.getMeasuredHeight());
							}
						}
					}
				}
			};

			// The limit travels in arg1 and the window in obj. The message is queued rather than
			// handled now, so it runs on a later pass of the current thread's looper, after the
			// work in progress such as show() finishes.
			handler.sendMessage(handler.obtainMessage(0, maxHeight, 0, window));
		}
	}

	/**
	 * Used when exactly one button shows: it stretches that button to the full row and hides both
	 * split lines. The cast needs the button's parent to be a LinearLayout. A sole positive button
	 * keeps its highlight or warning look, a sole negative one takes the left-button background,
	 * and a sole neutral one keeps its own.
	 */
	private void styleButton(Button btn) {
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn
				.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

		btn.setLayoutParams(lp);

		if (btn == this.mButtonPositive) {

			int drawableId = mPositiveHighlight ? R.drawable.dialog_button_bg
					: mPositiveWarning ? R.drawable.dialog_right_button_warning_bg
							: R.drawable.dialog_right_button_bg;
			btn.setBackgroundResource(drawableId);

			if (mPositiveHighlight) {
				btn.setTextColor(this.mContext.getResources().getColor(
						R.color.dialog_btn_color));
			}

		} else if (btn == this.mButtonNegative) {
			int drawableId = R.drawable.dialog_left_button_bg;
			btn.setBackgroundResource(drawableId);
		}

		mWindow.findViewById(R.id.btn2_solid_split_line).setVisibility(
				View.GONE);
		mWindow.findViewById(R.id.btn3_solid_split_line).setVisibility(
				View.GONE);
	}
}
