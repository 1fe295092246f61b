/*
 * Wraps the Facebook SDK login button and lifecycle helper so an activity can sign in and get the
 * outcome as Handler messages on a LoginHandler. The caller constructs the helper, calls onCreate
 * to build the UiLifecycleHelper, calls bindLoginButton to wire the button, and forwards
 * onActivityResult. A successful login sends message 11001 with the user name, access token and
 * picture URL. Each failure sends message 11002 whose bundle holds an int under "login_err_code".
 * The static logout closes the active session and clears its token.
 */
package com.drarivik.kbackup.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.FacebookErrorReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.LoginHandler;

import java.util.Arrays;

public final class FacebookLoginHelper {
	
	public static int STATE_IDLE = 0;
	
	public static int STATE_LOGGING_IN = 1;
	
	public static int STATE_LOGGED_IN = 2;
	
    /**
     * Receives every outcome message; callbacks check it for null before sending, except the
     * start-time and login-type calls in onUserInfoFetched.
     */
    LoginHandler listener = null;
    
    private Activity activity = null;
    
    private LoginButton loginButton = null;
    
    private UiLifecycleHelper uiLifecycleHelper = null;
    
    private int mode = 0;
    
    public FacebookLoginHelper(Activity activity, LoginHandler listener, int mode) {
    	this.listener = listener;
    	this.activity = activity;
    	this.mode = mode;
    }
    
    /**
     * Handed to UiLifecycleHelper in onCreate; login results are reported from the button
     * callbacks in bindLoginButton instead.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

        }

    };

    /**
     * Passed to UiLifecycleHelper in onActivityResult; only onError produces a message, and it
     * uses -11011, the same code the button listener uses for cancellation.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        	// Errors are reported under a "dialog_" prefix plus the exception's simple class name,
        	// so they stay apart from the "button_" reports below.
        	if(error != null && error != null) {
        		FacebookErrorReport.reportFacebookError("dialog_" + error.getClass().getSimpleName(), error.getMessage());
        	}
            // A null error is logged as an empty message, but the 11002 message below is still
            // sent.
            String errInfo = error == null ? "" : error.getMessage();
            KLog.info(KLogFeature.login, " facebook login error = " + errInfo);
            if(listener != null) {
                Bundle bundle = new Bundle();                
                bundle.putInt("login_err_code", -11011);
                Message msg = listener.obtainMessage(11002);
                msg.setData(bundle);
                listener.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        }
    };
    
    /**
     * Must run before onActivityResult, which dereferences uiLifecycleHelper without a null check.
     */
    public void onCreate(Bundle savedInstanceState) {
    	uiLifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);
    }
    
    /**
     * The view must contain R.id.login_button_facebook as a LoginButton, or the cast fails; only
     * the public_profile read permission is requested.
     */
    public void bindLoginButton(final View view) {
    	loginButton = (LoginButton) view.findViewById(R.id.login_button_facebook);
		loginButton.setReadPermissions(Arrays.asList("public_profile"));
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
			    // Start time and login type 1 are recorded before the user check, so with a null
			    // user they are still set but no message is sent.
			    listener.setStartTime(System.currentTimeMillis());
			    listener.setLoginType(1);
				if (user != null) {				    				   				 
					// Checks run in order: no active session gives -11014, no token gives -11015,
					// no user name gives -11016; only when all three are present is 11001 sent.
					Session session = Session.getActiveSession();
					if(session == null) {
						KLog.info(KLogFeature.login, " facebook get session null");
						if(FacebookLoginHelper.this.listener != null) {
			            	Bundle bundle = new Bundle();
			            	bundle.putInt("login_err_code", -11014);
			            	Message msg = FacebookLoginHelper.this.listener.obtainMessage(11002);
			            	msg.setData(bundle);
			            	FacebookLoginHelper.this.listener.sendMessage(msg);
			            }
					} else {
						String token = session.getAccessToken();
						if(token == null) {
							KLog.info(KLogFeature.login, " facebook get token null");
							if(FacebookLoginHelper.this.listener != null) {
				            	Bundle bundle = new Bundle();
				            	bundle.putInt("login_err_code", -11015);
				            	Message msg = FacebookLoginHelper.this.listener.obtainMessage(11002);
				            	msg.setData(bundle);
				            	FacebookLoginHelper.this.listener.sendMessage(msg);
				            }
						} else {
							String name = user.getName();
							String accessToken = token;
							// The picture URL embeds the access token as a query parameter and
							// asks for the large size.
							String userFace = "https://graph.facebook.com/me/picture?access_token=" + token + "&type=large";
							if(name != null) {
								if(FacebookLoginHelper.this.listener != null) {
						            Bundle bundle = new Bundle();
						            bundle.putString("facebook_username", name);  
						            bundle.putString("facebook_accesstoken", accessToken);
						            bundle.putString("facebook_user_face", userFace);
						            // Success carries three strings under the keys
						            // facebook_username, facebook_accesstoken and
						            // facebook_user_face.
						            Message msg = FacebookLoginHelper.this.listener.obtainMessage(11001);
						            msg.setData(bundle);
						            FacebookLoginHelper.this.listener.sendMessage(msg);
						            KLog.info(KLogFeature.login, " facebook get token success");
					            }
							} else {
							    KLog.info(KLogFeature.login, " facebook username == null");
								if(FacebookLoginHelper.this.listener != null) {
					            	Bundle bundle = new Bundle();
					            	bundle.putInt("login_err_code", -11016);
					            	Message msg = FacebookLoginHelper.this.listener.obtainMessage(11002);
					            	msg.setData(bundle);
					            	FacebookLoginHelper.this.listener.sendMessage(msg);
					            }
							}
						}
					}
				}
			}
		});

		// Every button error is both reported and turned into an 11002 message; a null error is
		// reported as "button_ErrorNull".
		loginButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(final FacebookException error) {
			    if(error != null && error != null) {
			    	String errName = error.getClass().getSimpleName();
			    	if( errName == null) {
			    		errName = "";
			    	}
                    FacebookErrorReport.reportFacebookError("button_" +  errName, error.getMessage());
                    KLog.info(KLogFeature.login, "facebook login " + errName + " " + error.getMessage());
			    } else {
					FacebookErrorReport.reportFacebookError("button_ErrorNull", "error_null");
					KLog.info(KLogFeature.login, "FacebookLogin onError() error == null");
                }
			    
                if (FacebookLoginHelper.this.listener != null) {
                    Bundle bundle = new Bundle();
                    // Maps the exception type to a code: a cancel gives -11011, an authorization
                    // failure gives -11013, and anything else gives -11012, including a null
                    // error, since null instanceof is false.
                    if (error instanceof FacebookOperationCanceledException) {
                        bundle.putInt("login_err_code", -11011);
                    } else if (error instanceof FacebookAuthorizationException) {
                        bundle.putInt("login_err_code", -11013);
                    } else {
                        bundle.putInt("login_err_code", -11012);
                    }
                    Message msg = FacebookLoginHelper.this.listener.obtainMessage(11002);
                    msg.setData(bundle);
                    FacebookLoginHelper.this.listener.sendMessage(msg);
                }
			}
		});
    }
    
    /**
     * Lets the SDK finish any pending login or dialog from this result; dialog errors then reach
     * dialogCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    	KLog.info(KLogFeature.login, " requestCode = " + requestCode + " resultCode = " + resultCode + " data is null ? " + (data == null));
    }
    
    /**
     * Static so it can be called without a helper; with no active session it builds a fresh
     * Session on the application context so closeAndClearTokenInformation still runs, and any
     * exception is swallowed so logout never throws.
     */
    public static void logout() {
        try {
            Session currentSession = Session.getActiveSession();
            if (currentSession == null) {
                currentSession = new Session(KBackupApplication.mContext);
            }
            currentSession.closeAndClearTokenInformation();
        } catch (Exception e) {
        }
    }
}
