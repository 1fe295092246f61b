/*
 * Posts a link to a localized share page through a Facebook feed dialog, logging the user in first
 * when no session is open. init builds the UiLifecycleHelper and wires a login button and a share
 * button from the given view. The activity must forward onResume, onPause, onDestroy and
 * onActivityResult. When share finds no open session it sets pendingShare and clicks the login
 * button. The next onActivityResult then retries the share once, or shows a toast if login failed.
 * A post that returns a post id notifies the ShareCompleteListener.
 */
package com.drarivik.kbackup.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.BmKInfoc.FreeSpaceClickReporter;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookShareHelper {
	
	
	/**
	 * Compared with LocaleUtils.getLanguage ignoring case; the list is public and mutable, so
	 * additions elsewhere change which codes are used.
	 */
	public static final List<String> SUPPORTED_LANGUAGES = new ArrayList<String>();
	  static {
	    SUPPORTED_LANGUAGES.add("ar");
	    SUPPORTED_LANGUAGES.add("rCN");
	    SUPPORTED_LANGUAGES.add("rTW");
	    SUPPORTED_LANGUAGES.add("cs");
	    SUPPORTED_LANGUAGES.add("da");
	    SUPPORTED_LANGUAGES.add("de");
	    SUPPORTED_LANGUAGES.add("el");
	    SUPPORTED_LANGUAGES.add("es");
	    SUPPORTED_LANGUAGES.add("fr");
	    SUPPORTED_LANGUAGES.add("hr");
	    SUPPORTED_LANGUAGES.add("it");
	    SUPPORTED_LANGUAGES.add("ko");
	    SUPPORTED_LANGUAGES.add("nl");
	    SUPPORTED_LANGUAGES.add("rPT");
	    SUPPORTED_LANGUAGES.add("rBR");
	    SUPPORTED_LANGUAGES.add("ru");
	    SUPPORTED_LANGUAGES.add("sr");
	    SUPPORTED_LANGUAGES.add("uk");
	    SUPPORTED_LANGUAGES.add("vi");
	    SUPPORTED_LANGUAGES.add("en");
	  }

    
    private Activity activity = null;
    
    private LoginButton loginButton = null;
    
    
    private Button shareButton = null;
    
    private UiLifecycleHelper uiLifecycleHelper = null;
    
 
    /**
     * True only between a share that had to start login and the next onActivityResult.
     */
    private boolean pendingShare;
    
    /**
     * Must be set through setShareListener before a post completes, since onComplete calls it
     * without a null check.
     */
    ShareCompleteListener shareListener;
    
    public FacebookShareHelper(Activity activity) {
    	this.activity = activity;
    }
    
    /**
     * Forwards every session change to onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	FacebookShareHelper.this.onSessionStateChange(session, state, exception);
        }

    };
    
    /**
     * With a null view only the lifecycle helper is set up; share then needs an open session,
     * because without one it clicks loginButton, which stays null.
     */
    public void init(Bundle savedInstanceState, View view) {
    	uiLifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);
        
        if (view != null) {
        	loginButton = (LoginButton) view.findViewById(R.id.facebook_login_button);
        	loginButton.setReadPermissions(Arrays.asList("public_profile"));
        	loginButton.setOnErrorListener(new LoginButton.OnErrorListener() {

    			@Override
    			public void onError(FacebookException error) {
    			}
    		});
        	loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
        			
    			@Override
    			public void onUserInfoFetched(GraphUser user) {

    			}
        	});
        	
        	shareButton = (Button) view.findViewById(R.id.facebook_share_button);
        	shareButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				FreeSpaceClickReporter.getInstance();
                    FreeSpaceClickReporter.reportClickButton((byte)2);
    				share();
    			}
    		});
        	
        }
    }
    
    /**
     * These lifecycle calls need init to have run first, since uiLifecycleHelper is created there.
     */
    public void onResume() {
    	uiLifecycleHelper.onResume();
    }
    
    public void onPause() {
    	uiLifecycleHelper.onPause();
    }
    
    public void onDestroy() {
    	uiLifecycleHelper.onDestroy();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				}
				
				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				}
			});
    	// Any activity result clears pendingShare, so the share is retried once; if the session is
    	// still closed a toast appears and no new login starts.
    	if (pendingShare) {
            pendingShare = false;
            if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                share();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.user_error_authorization_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

    }
    	    
    
	/**
	 * Returns the locale value as LocaleUtils gave it, not the list entry, so its case is kept.
	 * Unlisted languages fall back to AccountInfo.DEFAULT_LANGUAGE.
	 */
	private String getLanguageCode() {
		String currentCountry = LocaleUtils.getLanguage(activity);

		// For "fr" the loop returns "fr"; for "ja", which is not listed, the default is used. A
		// null language from LocaleUtils would throw here.
		for (String supportedLauguage : SUPPORTED_LANGUAGES) {
			if (currentCountry.equalsIgnoreCase(supportedLauguage)) {
				return currentCountry;
			}
		}
		
		return AccountInfo.DEFAULT_LANGUAGE;
	}
	
	 void share() {
	        Bundle postParams = new Bundle();
			String shareUrl = "https://www.share-host.example/" + getLanguageCode() + "/m/share/share.html";
			shareUrl = shareUrl + "?referrer=utm_medium%3D" + "30";
			
			postParams.putString("link", shareUrl);

	        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
	            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), postParams))
	                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                        @Override
	                        public void onComplete(Bundle values,
	                                FacebookException error) {
	                            // Only a result without error and with a post_id counts, so a
	                            // dialog closed without posting does not notify the listener.
	                            if (error == null) {
	                                final String postId = values.getString("post_id");
	                                if (postId != null) {
	                                	shareListener.onShareComplete();
	                                }
	                            }
	                        }

	                    })
	                    .build();
	            // Cleared so a later onActivityResult does not open a second dialog.
	            pendingShare = false;
	            feedDialog.show();
	        } else {
	            // Log in first; the share resumes in onActivityResult
	            pendingShare = true;
	            // Relies on loginButton from init with a non-null view.
	            loginButton.simulatePerformClick();
	        }
	    }

	public void setShareListener(ShareCompleteListener shareListener) {
		this.shareListener = shareListener;
	}
	
}
