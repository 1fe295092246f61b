/*
 * Runs the result page's enter animation, posted by the page once the result list has a height. It
 * reveals the result layout, resets each animated view to its starting pose, sizes the header and
 * refreshes the cards, then picks a chain by screen size and collapsed state. Large screens scale
 * the icon in and continue through ChainAnimEndListener, small expanded screens fade the texts at
 * once, and both end in ShadowAnimEndListener; small collapsed screens slide the list up straight
 * away.
 */
package com.drarivik.kbackup.videomove;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 动画开始任务
 */
final class EnterAnimRunnable implements Runnable {
  
  final VideoMoveResultPage outer;
  
  EnterAnimRunnable(VideoMoveResultPage pageInstacnce) {
      outer = pageInstacnce;
  }

  public final void run() {
      KLog.info(KLogFeature.alone, "doInAnim()---- run()");
      
      outer.resultStub.setVisibility(View.VISIBLE);
      
      outer.listBackground.setVisibility(View.VISIBLE);

      outer.arrow.setVisibility(View.GONE);
      // Cleared so that ResultListTouchListener swallows drags and ResultScrollListener skips its
      // header effect until ResultListAnimListener sets it again at the end of the list slide.
      outer.headerReady = false;
      // 初始化界面动画
      ViewHelper.setTranslationY(outer.currentStateLayout, 0.0f);
      // The background starts a full list height down and the list a header height less, matching
      // the first value of the ListOffsetUpdate slide, which keeps the background one header
      // height below the list.
      ViewHelper.setTranslationY(outer.listBackground, outer.listHeight);
      ViewHelper.setTranslationY(outer.resultList, outer.listHeight - outer.headerView.getHeight());
      ViewHelper.setAlpha(outer.stateIcon, 0.0f);
      ViewHelper.setAlpha(outer.stateText, 0.0f);
      // Shadows are removed for the fade and put back by ShadowAnimEndListener.
      outer.stateText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
      ViewHelper.setAlpha(outer.savableSizeLayout, 0.0f);
      outer.savableSizeText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
      
      final ViewGroup.LayoutParams params = outer.headerView.getLayoutParams();
      if (null != params) {
          // Collapsed gives the header zero height; otherwise it gets the minimum height measured
          // by ResultPreDrawListener.
          if (outer.collapsed) {
              params.height = 0;
          } else {
              params.height = outer.headerMinHeight;
          }
          outer.headerView.setLayoutParams(params);
      }
      
      outer.initCardView2();

      final ShadowAnimEndListener shadowAnim = new ShadowAnimEndListener(this);
      // 如果是大分辨率则添加图标的缩放动画，否则直接后面的动画和逻辑
      int screenWidth = outer.getScreenWidth();
      int screenHeight = outer.getScreenHeight();
      // Same threshold as the icon visibility in onStart: 480x800 takes this branch, 480x760 does
      // not.
      if (screenWidth >= 480 && screenHeight >= 800) {
          final ChainAnimEndListener rollAnim = new ChainAnimEndListener(this, shadowAnim);
          ViewHelper.setAlpha(outer.stateIcon, 1.0f);
          //Icon动画
          ValueAnimator iconAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(350);
          iconAnim.setInterpolator(new OvershootInterpolator());
          iconAnim.addUpdateListener(new IconScaleUpdate(outer));
          iconAnim.addListener(rollAnim);
          iconAnim.start();
      } else {
          if (outer.collapsed) { // 收起状态
              // ListView positions count the header row, so with n cards the footer is at n + 1;
              // the arrow shows while the footer is off screen, e.g. 2 cards and last visible
              // position 2.
              if (outer.resultList.getLastVisiblePosition() < outer.resultAdapter.getCount() + 1) {
                  outer.arrow.setVisibility(View.VISIBLE);
              }

              ValueAnimator animation_bar = ValueAnimator
                      .ofInt(new int[] { outer.listHeight - outer.headerView.getHeight(), 0 }).setDuration(300);
              animation_bar.addUpdateListener(new ListOffsetUpdate(outer));
              animation_bar.addListener(new ResultListAnimListener(outer));
              animation_bar.start();
          } else { // 展开状态
              // 状态文本渐显动画
              int translateDimen = outer.getDimen(R.dimen.photostrim_tag_video_page_size_view_padding_bottom);
              ValueAnimator stateTextFadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
              stateTextFadeAnim.addUpdateListener(new TitleFadeUpdate(outer, translateDimen));
              // 可节省空间数动画
              ValueAnimator savableSizeFadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
              savableSizeFadeAnim.addUpdateListener(new SavableSizeFadeUpdate(outer, translateDimen));
              savableSizeFadeAnim.addListener(shadowAnim);
              // 动画集合
              AnimatorSet animSet = new AnimatorSet();

              animSet.play(stateTextFadeAnim);
              animSet.play(savableSizeFadeAnim);
              animSet.start();
          }
      }
  }
}
