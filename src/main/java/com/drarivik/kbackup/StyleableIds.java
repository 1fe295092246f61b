/*
 * Attribute id arrays for obtainStyledAttributes. The returned TypedArray is indexed by position
 * in the array, so reordering entries changes which attribute each index reads.
 */
package com.drarivik.kbackup;

/**
 * Attribute id arrays of the custom views' styleables.
 */
public final class StyleableIds {
    /**
     * Index 0 is background, 1 is text, 2 is switchmaxwidth.
     */
    public static final int[] switchButtonAttrs = {R.attr.background, R.attr.text, R.attr.switchmaxwidth};
    public static final int[] sliderSwitchAttrs = {R.attr.sw_sliderWidth, R.attr.sw_sliderMarginTop, R.attr.sw_draw};
    public static final int[] topLeftAttrs = {R.attr.topLeftImage, R.attr.topLeftText};
    /**
     * 18 entries, in the order listed: index 0 is sysbar_background_checked and index 17 is
     * sysbar_title_text; sysbar_text_size, for example, is index 12.
     */
    public static final int[] sysBarAttrs = {R.attr.sysbar_background_checked, R.attr.sysbar_background_default, R.attr.sysbar_content_height, R.attr.sysbar_content_maxwidth, R.attr.sysbar_content_minwidth, R.attr.sysbar_image_default, R.attr.sysbar_image_height, R.attr.sysbar_image_width, R.attr.sysbar_show_divider, R.attr.sysbar_text_color_checked, R.attr.sysbar_text_color_default, R.attr.sysbar_text_font_size, R.attr.sysbar_text_size, R.attr.sysbar_text_style, R.attr.sysbar_themes, R.attr.sysbar_title_gravity, R.attr.sysbar_title_height, R.attr.sysbar_title_text};
    public static final int[] checkableAttrs = {R.attr.checked};
    public static final int[] displayMaskAttrs = {R.attr.currdisplay, R.attr.startmask};
    /**
     * 14 entries: common_spacing is 0, style 3, groupIndicator 6, and flingAnimationAcceleration
     * 13.
     */
    public static final int[] expandableListAttrs = {R.attr.common_spacing, R.attr.listAlign, R.attr.indicatorAlign, R.attr.style, R.attr.divider, R.attr.dividerHeight, R.attr.groupIndicator, R.attr.subIndicator, R.attr.groupBackground, R.attr.childBackground, R.attr.groupHeight, R.attr.groupMaxHeight, R.attr.flingAnimation, R.attr.flingAnimationAcceleration};
    /**
     * 10 entries, from bordercolor at 0 to shownumtextsize at 9; barwidth is 8.
     */
    public static final int[] barViewAttrs = {R.attr.bordercolor, R.attr.borderwidth, R.attr.detectionarea, R.attr.reboundmaxdistance, R.attr.distance, R.attr.paint, R.attr.shownum, R.attr.showhistory, R.attr.barwidth, R.attr.shownumtextsize};
    /**
     * 12 entries: detectionWidth is 0, the cap attributes take 1 to 5, the track ones 6 to 10, and
     * specifyColor is 11.
     */
    public static final int[] seekBarAttrs = {R.attr.detectionWidth, R.attr.capRadius, R.attr.capImage, R.attr.capColor, R.attr.capMaskImage, R.attr.capTouchedColor, R.attr.trackWidth, R.attr.trackColor, R.attr.trackImage, R.attr.trackBgColor, R.attr.trackBgImage, R.attr.specifyColor};
    public static final int[] selectorAttrs = {R.attr.centers, R.attr.unselect, R.attr.selected};
    public static final int[] maskedBackgroundAttrs = {R.attr.backgroundSrc, R.attr.backgroundSourceImageMaskColor};
    public static final int[] srcAttrs = {R.attr.src};
    /**
     * 0 checkTextViewId, 1 checkImageViewId, 2 checkTextViewRestored, 3 checkImageViewRestored, 4
     * switchMode.
     */
    public static final int[] checkGroupAttrs = {R.attr.checkTextViewId, R.attr.checkImageViewId, R.attr.checkTextViewRestored, R.attr.checkImageViewRestored, R.attr.switchMode};
    /**
     * 0 startTextViewId, 1 checkedByStart, 2 endTextViewId, 3 checkedByEnd.
     */
    public static final int[] startEndCheckAttrs = {R.attr.startTextViewId, R.attr.checkedByStart, R.attr.endTextViewId, R.attr.checkedByEnd};
    /**
     * Seven entries: color 0, alphaMask 1, round 2, deletable 3, rect 4, align 5, src_cornor_mask
     * 6.
     */
    public static final int[] maskedImageAttrs = {R.attr.color, R.attr.alphaMask, R.attr.round, R.attr.deletable, R.attr.rect, R.attr.align, R.attr.src_cornor_mask};
    /**
     * 0 onImageId, 1 offImageId, 2 restoreResource, 3 orientation.
     */
    public static final int[] onOffImageAttrs = {R.attr.onImageId, R.attr.offImageId, R.attr.restoreResource, R.attr.orientation};
    public static final int[] shineAttrs = {R.attr.shineColor, R.attr.shineRadius};
    /**
     * Index 0 is the rotating drawable.
     */
    public static final int[] frameRotateAnimationViewAttrs = {R.attr.rotateSrc};
    /**
     * Index 0 is the progress image and index 1 the background image of RoundProgress.
     */
    public static final int[] attrSetK = {R.attr.progressImage, R.attr.progressBackground};
    /**
     * Corner width and height (dimensions) and the rounded range (integer), at indexes 0 to 2.
     */
    public static final int[] RoundAngleImageView = {R.attr.roundWidth, R.attr.roundHeight, R.attr.roundRange};
}
