/*
 * LinearLayout that also keeps its children in a SparseArray keyed by caller-chosen ids. Views
 * added with an id can later be found or removed by that id, or by their position in id order.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

public class BaseListView extends LinearLayout {
    
	protected Context mContext = null;

    public BaseListView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }
 
    /**
     * Created lazily on the first id-based add; null means no view was ever added that way.
     */
    SparseArray<View> mSubViews = null;
    
    public void addView(int id, View view) {
        if( view != null ) {
        	if( mSubViews == null ) {
        		mSubViews = new SparseArray<View>();
        	}
        	// Reusing an id replaces its mapping; the earlier view stays a child but can no longer
        	// be reached by id.
        	mSubViews.append(id, view);
        	super.addView(view);
        }
    }

    public void addView(int id, View view, LinearLayout.LayoutParams lp) {
    	if( view != null ) {
        	if( mSubViews == null ) {
        		mSubViews = new SparseArray<View>();
        	}
        	mSubViews.append(id, view);
        	if( lp != null ) {
        		super.addView(view, lp);
        	} else {
        		super.addView(view);
        	}
        }    	
    }
    
    public void removeViewById(int id){
    	if( mSubViews != null ) {
    		View view = mSubViews.get(id);
    		if( view != null ) {
    			mSubViews.remove(id);
    			super.removeView(view);
    		}
    	}
    }
    
    public void removeViewByIndex(int index){
    	// index counts entries in ascending id order, not child order: after adding ids 5 then 2,
    	// index 0 removes the view with id 2.
    	if( mSubViews != null && index >= 0  && index < mSubViews.size()) {
    		int key = mSubViews.keyAt(index);
    		View view = mSubViews.get(key);
    		if( view != null ) {
    			mSubViews.remove(key);
    			super.removeView(view);
    		}
    	}
    }
      
    public View getviewById(int id){
    	if( mSubViews == null ) {
    		return null;
    	}
    	return mSubViews.get(id);    	
    }
}
