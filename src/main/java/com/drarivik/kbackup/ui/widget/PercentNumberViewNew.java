/*
 * Draws a number as a row of ImageViews, one per character, using digit and decimal-point bitmaps
 * decoded once into static tables. fromatFloatNum turns the float into at most four characters
 * below 1000. initNumber picks large or small glyphs and builds one view per character from
 * scratch, while updateNumber keeps that glyph size and reuses the views, right-aligning shorter
 * text. Both skip all work when the formatted text equals the last one shown.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PercentNumberViewNew extends LinearLayout {
	static final int maxNumberView = 4;
	/**
	 * Shared by every instance: keys 0 to 9 hold the large digit glyphs and key 10 the large
	 * decimal point; mSmallNumberBitmapSmall uses the same keys for small glyphs.
	 */
	static SparseArray<Bitmap> mBigNumberBitmap = new SparseArray<Bitmap>();
	static SparseArray<Bitmap> mSmallNumberBitmapSmall ;
	private float mCurNumber = -1;
	/**
	 * Starts empty, and formatted text is never empty, so the first call never matches and always
	 * draws.
	 */
	private String mStrCurNumber = "";
	/**
	 * Digit views in display order, reused by updateNumber instead of rebuilt.
	 */
	private ArrayList<ImageView> mBitViewList = new ArrayList<ImageView>();
	private boolean mIsBigNumber = true;
	
	static{
		// Decoded once when the class is first loaded, through the application instance, which
		// must already exist at that point; nothing here recycles these bitmaps.
		Bitmap bitmap10 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_0);
		Bitmap bitmap11 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_1);
		Bitmap bitmap12 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_2);
		Bitmap bitmap13 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_3);
		Bitmap bitmap14 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_4);
		Bitmap bitmap15 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_5);
		Bitmap bitmap16 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_6);
		Bitmap bitmap17 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_7);
		Bitmap bitmap18 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_8);
		Bitmap bitmap19 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_9);
		mBigNumberBitmap.append(0, bitmap10);
		mBigNumberBitmap.append(1, bitmap11);
		mBigNumberBitmap.append(2, bitmap12);
		mBigNumberBitmap.append(3, bitmap13);
		mBigNumberBitmap.append(4, bitmap14);
		mBigNumberBitmap.append(5, bitmap15);
		mBigNumberBitmap.append(6, bitmap16);
		mBigNumberBitmap.append(7, bitmap17);
		mBigNumberBitmap.append(8, bitmap18);
		mBigNumberBitmap.append(9, bitmap19);
		
		Bitmap bitmap_big_point = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.big_num_point);
		mBigNumberBitmap.append(10, bitmap_big_point);
	
		mSmallNumberBitmapSmall = new SparseArray<Bitmap>();
		Bitmap bitmap20 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_0);
		Bitmap bitmap21 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_1);
		Bitmap bitmap22 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_2);
		Bitmap bitmap23 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_3);
		Bitmap bitmap24 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_4);
		Bitmap bitmap25 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_5);
		Bitmap bitmap26 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_6);
		Bitmap bitmap27 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_7);
		Bitmap bitmap28 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_8);
		Bitmap bitmap29 = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_9);
		mSmallNumberBitmapSmall.append(0, bitmap20);
		mSmallNumberBitmapSmall.append(1, bitmap21);
		mSmallNumberBitmapSmall.append(2, bitmap22);
		mSmallNumberBitmapSmall.append(3, bitmap23);
		mSmallNumberBitmapSmall.append(4, bitmap24);
		mSmallNumberBitmapSmall.append(5, bitmap25);
		mSmallNumberBitmapSmall.append(6, bitmap26);
		mSmallNumberBitmapSmall.append(7, bitmap27);
		mSmallNumberBitmapSmall.append(8, bitmap28);
		mSmallNumberBitmapSmall.append(9, bitmap29);
		
		Bitmap bitmap_small_point = BitmapFactory.decodeResource(KBackupApplication.getInstance().getResources(), R.drawable.small_num_point);
		mSmallNumberBitmapSmall.append(10, bitmap_small_point);

	}

	public PercentNumberViewNew(Context context) {
		super(context);
	}

	public PercentNumberViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initNumber(float number,boolean isBigNumber) {
		// The glyph size is stored before the comparison, but the comparison uses only the
		// formatted text, so a repeat call with the same number and another size returns without
		// redrawing.
		mIsBigNumber = isBigNumber;
		if(fromatFloatNum(number).equalsIgnoreCase(mStrCurNumber))
			return;
		mCurNumber = number;
		mStrCurNumber = fromatFloatNum(mCurNumber);
		
		if (mStrCurNumber.length() == 0)
			return;
			
		removeAllViews();
		mBitViewList.clear();
		for (int i = 0; i < mStrCurNumber.length(); i++) {
			Bitmap src = getImageDrawable(mStrCurNumber.charAt(i));
			// A character with no glyph ends the build, leaving only the views added before it.
			if (src == null)
				return;
			ImageView image = new ImageView(KBackupApplication.mContext);
			image.setImageBitmap(src);
			addView(image);
			mBitViewList.add(image);
		}
	}
	
	/**
	 * Rewrites glyphs in place; views are only ever added here, never removed, so the row keeps
	 * its widest length.
	 */
	public void updateNumber(float number) {
		if(fromatFloatNum(number).equalsIgnoreCase(mStrCurNumber))
			return;
		mCurNumber = number;
		mStrCurNumber = fromatFloatNum(mCurNumber);
		
		if (mStrCurNumber.length() == 0)
			return;
			
		if(mStrCurNumber.length() <= mBitViewList.size()){
			// Shorter or equal text is right-aligned: after "12.3" (four views), "123" gives
			// startIndex 1, so view 0 turns INVISIBLE, keeping its space, and views 1 to 3 show 1,
			// 2 and 3.
			int startIndex = mBitViewList.size() - mStrCurNumber.length();
			for (int i = 0; i < startIndex; i++) {
				mBitViewList.get(i).setVisibility(INVISIBLE);
			}
				
			for (int i = 0; i < mStrCurNumber.length(); i++) {
				Bitmap src = getImageDrawable(mStrCurNumber.charAt(i));
				if (src == null)
					return;
				ImageView image = mBitViewList.get(i + startIndex);
				image.setVisibility(VISIBLE);
				image.setImageBitmap(src);
			}
			return;
		}
		
		// Longer text reuses existing views from the left, making hidden ones visible again, and
		// appends new views for the extra characters.
		for (int i = 0; i < mStrCurNumber.length(); i++) {
			Bitmap src = getImageDrawable(mStrCurNumber.charAt(i));
			if (src == null)
				return;
			if(i < mBitViewList.size()){
				ImageView image = mBitViewList.get(i);
				image.setVisibility(VISIBLE);
				image.setImageBitmap(src);
			}else{
				ImageView image = new ImageView(KBackupApplication.mContext);
				image.setImageBitmap(src);
				addView(image);
				mBitViewList.add(image);
			}
	
		}
	}

	
	/**
	 * Maps '.' to key 10 and '0' to '9' to their own keys in the table chosen by mIsBigNumber; any
	 * other character, such as '-', returns null, which stops both callers at that character.
	 */
	private Bitmap getImageDrawable(char c) {
		Bitmap bitmap = null;
		if (".".equalsIgnoreCase("" + c)){
			bitmap = mIsBigNumber ? mBigNumberBitmap.get(10) : mSmallNumberBitmapSmall.get(10);
			return bitmap;
		}
			
		int index = -1;	
		try {
			index = Integer.parseInt("" + c);
		} catch (Exception e) {
		}
		
		if(index < 0 || index > 9)
			return bitmap;
		
		bitmap = mIsBigNumber ? mBigNumberBitmap.get(index) : mSmallNumberBitmapSmall.get(index);
		return bitmap;
	}
	
	/**
	 * Below 10 the result keeps two decimals, from 10 to 99 one decimal, and from 100 to 999 the
	 * integer digits only. For example, 5.5 gives "5.50", 12.3 gives "12.3", 123.4 gives "123" and
	 * 1234.5 gives "1234".
	 */
	public static String fromatFloatNum(float number){
		// Float.toString uses exponent form for small values, so BigDecimal rewrites it plainly:
		// 0.00001f becomes "0.000010", then "0.00". The appended "00" makes short texts long
		// enough to cut, for example 5.0f becomes "5.000" before cutting to "5.00".
		String strNum = new BigDecimal(Float.toString(number)).toPlainString() + "00";
		int intNum = (int)number;
		// The cuts truncate without rounding, so 9.999f gives "9.99" and 99.99f gives "99.9".
		if(intNum/10 == 0){
			return strNum.substring(0,4);
		}else if(intNum/100 == 0){
			return strNum.substring(0,4);
		}else if(intNum/1000 == 0){
			return strNum.substring(0,3);
		}else {
			return ""+intNum;
		}
	}
}
