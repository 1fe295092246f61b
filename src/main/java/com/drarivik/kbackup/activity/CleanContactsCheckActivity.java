/*
 * Shows the summary of a contacts cleanup check and starts the cleanup. Counts are read from
 * BackupEngineClient once in onCreate, sent in a show report and written into the text views, and
 * any category row with a count of zero or less is hidden. Tapping a category opens
 * CleanContactsDetailActivity with detail type 1 to 4. The clean button runs cleanContacts on a
 * worker thread, whose completion message lets the handler open the result screen on the main
 * thread. Leaving through the title bar or the back key returns to MainActivity and resets the
 * engine's clean state, but back is ignored while cleaning runs.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeClickReport;
import com.drarivik.kbackup.BmKInfoc.ContactsOptimizeShowReport;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.utils.InputMethodUtils;

public class CleanContactsCheckActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shown while cleaning runs, and dismissed by the handler for both messages it handles.
     */
    LoadingDialog progressDialog = null;
    
    private TextView totalCountView;
    
    private TextView dupNameView;
    
    private TextView dupPhoneView;
    
    private TextView dupEmailView;
    
    private TextView invalidView;
    
    private int totalCount = 0;
    
    private int dupNameCount = 0;
    
    private int dupPhoneCount = 0;
    
    private int dupEmailCount = 0;
    
    private int invalidCount = 0;

    /**
     * Kept so onKeyUp can check isAlive and refuse to leave while cleanup is in progress.
     */
    private Thread cleanThread;
    
	/**
	 * No extras are added; all figures come from the engine in onCreate.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, CleanContactsCheckActivity.class);
		
		return intent;
	}
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_contacts_check);
        
        BackupEngineClient engine = BackupEngineClient.getInstance();

        // The five values are snapshots from the engine's getters and are not refreshed while the
        // screen is open.
        totalCount = engine.getVerifyState();
        dupNameCount = engine.getBindState();
        dupPhoneCount = engine.getSmsState();
        dupEmailCount = engine.getDupEmailCount();
        invalidCount = engine.getInvalidCount();
        
        // Sent once each time the activity is created, before the views are set up.
        ContactsOptimizeShowReport showReport = new ContactsOptimizeShowReport(
					(byte) 0,
					(byte) 2);
		showReport.setDuplicateName(dupNameCount);
		showReport.setDuplicateNumber(dupPhoneCount);
		showReport.setDuplicateEmail(dupEmailCount);
		showReport.setInvalidContacts(invalidCount  );
		showReport.reportContactsOptimizeShow();

        progressDialog = new LoadingDialog(this);

        TextView label = (TextView)findViewById(R.id.custom_title_label);
        label.setText(R.string.clean_contacts_optimizer);
        label.setOnClickListener(this);
        
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        
        totalCountView = (TextView)findViewById(R.id.clean_contacts_counts);
        dupNameView = (TextView)findViewById(R.id.clean_contacts_dup_name_count);
        dupPhoneView = (TextView)findViewById(R.id.clean_contacts_dup_phone_count);
        dupEmailView = (TextView)findViewById(R.id.clean_contacts_dup_email_count);
        invalidView = (TextView)findViewById(R.id.clean_contacts_dup_invalid_count);

        findViewById(R.id.clean_contacts_check_same_name_layout).setOnClickListener(this);
        findViewById(R.id.clean_contacts_check_same_phone_layout).setOnClickListener(this);
        findViewById(R.id.clean_contacts_check_same_email_layout).setOnClickListener(this);
        findViewById(R.id.clean_contacts_check_invalid_layout).setOnClickListener(this);
        findViewById(R.id.clean_contacts_check_btn).setOnClickListener(this);
        
        // Concatenating with "" turns the int into text. Passing the int alone would make setText
        // treat it as a resource ID.
        totalCountView.setText("" + totalCount);
        
        dupNameView.setText("" + dupNameCount);
        
        dupPhoneView.setText("" + dupPhoneCount);
        
        dupEmailView.setText("" + dupEmailCount);
        
        invalidView.setText("" + invalidCount);
        
        // A row is hidden for zero and for any negative value, so only categories with something
        // to show can be tapped.
        if (dupNameCount <= 0) {
        	findViewById(R.id.clean_contacts_check_same_name_layout).setVisibility(View.GONE);
        }
        
        if (dupPhoneCount <= 0) {
        	findViewById(R.id.clean_contacts_check_same_phone_layout).setVisibility(View.GONE);
        }
        
        if (dupEmailCount <= 0) {
        	findViewById(R.id.clean_contacts_check_same_email_layout).setVisibility(View.GONE);
        }
        
        if (invalidCount <= 0) {
        	findViewById(R.id.clean_contacts_check_invalid_layout).setVisibility(View.GONE);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:{
			// Both title controls follow the same path as the back key in onKeyUp: return to
			// MainActivity, reset the clean state, report, finish.
			InputMethodUtils.hideSoftInput(CleanContactsCheckActivity.this);
			
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity in the task and closes the screens
			// above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			BackupEngineClient.getInstance().resetContactsClean();
			
			new ContactsOptimizeClickReport((byte) 2, (byte) 8).reportContactsOptimizeClick();

			finish();
	        break;
		}
		case R.id.clean_contacts_check_btn:{
			progressDialog.show(1, R.string.clean_contacts_optimizing);
			
			// cleanContacts runs off the main thread so the dialog stays responsive; the outcome
			// reaches the UI only through handler.
			cleanThread = new Thread(){
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					
					BackupEngineClient.getInstance().cleanContacts();
					
					long end = System.currentTimeMillis();
					// Integer division truncates, so a run of 2,500 ms is logged as 2.
					Log.e("FLY", "Clean Time(s): " + (end - start) / 1000);
					handler.sendEmptyMessage(130001); // clean success
				}
				
			};
			
			cleanThread.start();
			new ContactsOptimizeClickReport((byte) 2, (byte) 2).reportContactsOptimizeClick();
			break;
		}
		case R.id.clean_contacts_check_same_name_layout:{
			// The second argument picks the category, 1 to 4, in the same order as the rows, and
			// the detail screen uses it to choose its title and data. The entrance passed is 0 in
			// all four calls.
			startActivity(CleanContactsDetailActivity.createIntent(CleanContactsCheckActivity.this, (byte) 1, (byte)0));
			new ContactsOptimizeClickReport((byte) 2, (byte) 3).reportContactsOptimizeClick();
			break;
		}
		case R.id.clean_contacts_check_same_phone_layout:{
			startActivity(CleanContactsDetailActivity.createIntent(CleanContactsCheckActivity.this, (byte) 2, (byte)0));
			new ContactsOptimizeClickReport((byte) 2, (byte) 4).reportContactsOptimizeClick();
			break;
		}
		case R.id.clean_contacts_check_same_email_layout:{
			startActivity(CleanContactsDetailActivity.createIntent(CleanContactsCheckActivity.this, (byte) 3, (byte)0));
			new ContactsOptimizeClickReport((byte) 2, (byte) 5).reportContactsOptimizeClick();
			break;
		}
		case R.id.clean_contacts_check_invalid_layout:{
			startActivity(CleanContactsDetailActivity.createIntent(CleanContactsCheckActivity.this, (byte) 4, (byte)0));
			new ContactsOptimizeClickReport((byte) 2, (byte) 6).reportContactsOptimizeClick();
			break;
		}
		}
	}
	
	/**
	 * Created during construction on the main thread, so its messages, including the one posted by
	 * the worker thread, are handled there.
	 */
	Handler handler = new Handler() {
	    @Override
	    public final void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 130001:
	            	progressDialog.dismiss();
            		startActivity(CleanContactsResultActivity.createIntent(CleanContactsCheckActivity.this));

            		finish();
	                break;
	                
	            case 130002:
	            	progressDialog.dismiss();
	            	break;
	        }
	    }
	};


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){

		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While the worker thread runs, the back key is swallowed: nothing happens and true is
			// returned below.
			if(cleanThread != null && cleanThread.isAlive()){
			}else{
				InputMethodUtils.hideSoftInput(this);
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				BackupEngineClient.getInstance().resetContactsClean();
				
				new ContactsOptimizeClickReport((byte) 2, (byte) 8).reportContactsOptimizeClick();
				finish();
			}
		}else{
			// Other keys keep the default handling; only this branch returns the superclass
			// result.
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}
}
