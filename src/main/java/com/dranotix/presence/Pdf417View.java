/*
 * Shows a PDF417 barcode card with two bars, one translucent and one solid, sweeping back and
 * forth across the barcode area. onMeasure derives the height from the width using the
 * minimum-size aspect ratio. It also lays out the card, barcode and bar rects, and retargets any
 * running animators. Becoming visible builds or restarts two ObjectAnimators that move each bar's
 * left edge, while update listeners clamp the bar inside the barcode and redraw. Hiding or
 * detaching cancels both animators and clears their fields, so the next show builds fresh ones.
 */
package com.dranotix.presence;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

final class Pdf417View extends BaseEntryView {
    private Paint backgroundAnimationPaint, foregroundAnimationPaint;
    /**
     * The bars are positioned at the barcode's left edge in onMeasure, and each animation frame
     * then changes their left and right edges.
     */
    private AnimationRectF animationBackgroundRect, animationForegroundRect;

    /**
     * Each field is non-null only while its sweep is set up; null means the next run builds and
     * wires a new animator.
     */
    private ObjectAnimator backgroundAnimator, foregroundAnimator;

    /**
     * This is the length in milliseconds of one pass; with REVERSE repeat mode, the return pass
     * takes the same time.
     */
    private final int BAR_ANIMATION_DURATION = 1500;
    private final int BACKGROUND_ANIMATION_DELAY = 100;
    private final int FOREGROUND_ANIMATION_DELAY = 300;

    private final AccelerateDecelerateInterpolator ANIMATION_BAR_INTERPOLATOR = new AccelerateDecelerateInterpolator();


    public Pdf417View(Context context) {
        this(context, null);
    }


    public Pdf417View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public Pdf417View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        animationBackgroundRect = new AnimationRectF();
        animationForegroundRect = new AnimationRectF();

        // Both bar paints start with the default animation colour until setBrandingColor replaces
        // it.
        backgroundAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundAnimationPaint.setColor(getResources().getColor(R.color.se_sdk_default_animation_color));
        // An alpha of 81 out of 255 lets the wider back bar draw see-through under the solid front bar.
        backgroundAnimationPaint.setAlpha(81);

        foregroundAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundAnimationPaint.setColor(getResources().getColor(R.color.se_sdk_default_animation_color));
    }


    @Override
    Bitmap getEditModeBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.se_sdk_pdf417_placeholder);
    }


    @Override
    String getDefaultSubtitleText() {
        return getResources().getString(R.string.se_sdk_default_screenshot_prompt);
    }


    @Override
    public float getInternalPadding() {
        return getResources().getDimensionPixelSize(R.dimen.se_sdk_pdf_internal_padding);
    }


    /**
     * The corner radius is in pixels and is used for both the x and y radii of the card.
     */
    @Override
    int getBackgroundRadius() {
        return 16;
    }


    @Override
    protected void setBrandingColor(int brandingColor) {
        super.setBrandingColor(brandingColor);
        backgroundAnimationPaint.setColor(brandingColor);
        // Paint.setColor also overwrites alpha with the colour's own alpha. The 81 alpha must
        // therefore be set again, or the back bar would take the branding colour's own alpha.
        backgroundAnimationPaint.setAlpha(81);
        foregroundAnimationPaint.setColor(brandingColor);
    }


    @Override
    protected int getSuggestedMinimumWidth() {
        // This value serves as the width when the parent does not fix it, and also as the
        // numerator of the barcode aspect ratio.
        return getResources().getDimensionPixelSize(R.dimen.se_sdk_pdf_417_min_width);
    }


    @Override
    protected int getSuggestedMinimumHeight() {
        return getResources().getDimensionPixelSize(R.dimen.se_sdk_pdf_417_min_height);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The bars are drawn after super, so they cover the barcode and subtitle. The back bar is
        // drawn first, so the front bar lies over it.
        canvas.drawRect(animationBackgroundRect, backgroundAnimationPaint);
        canvas.drawRect(animationForegroundRect, foregroundAnimationPaint);
    }


    @Override
    protected void onVisibilityChanged(@Nullable View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            // Both bars start from the bounds of the last measure pass; onMeasure hands running bars
            // the new bounds, so a view first shown before measuring still sweeps the barcode.
            runBackgroundBarAnimation();
            runForegroundBarAnimation();
        } else if (visibility == View.GONE || visibility == View.INVISIBLE){
            if (backgroundAnimator != null) {
                // cancel must run before the field is cleared, because bgCancelListener
                // dereferences backgroundAnimator while it handles the cancel.
                backgroundAnimator.cancel();
                backgroundAnimator = null;
            }
            if (foregroundAnimator != null) {
                foregroundAnimator.cancel();
                foregroundAnimator = null;
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same teardown runs on detach, so no update listener keeps calling invalidate on a
        // view that is off the window.
        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
            backgroundAnimator = null;
        }
        if (foregroundAnimator != null) {
            foregroundAnimator.cancel();
            foregroundAnimator = null;
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int desiredWidth = computeWidth(widthMeasureSpec);
        // The width is settled first, and the height is then computed from it.
        final int desiredHeight = computeHeight(desiredWidth);
        setMeasuredDimension(desiredWidth, desiredHeight);

        backgroundRectF.left = 0f;
        backgroundRectF.top = 0f;
        backgroundRectF.bottom = getMeasuredHeight();
        backgroundRectF.right = getMeasuredWidth();

        // The barcode is inset from the card by the internal padding on each side.
        barcodeRectF.left = backgroundRectF.left + getInternalPadding();
        barcodeRectF.top = backgroundRectF.top + getInternalPadding();
        // Subtitle text drawn below PDF417 barcode. If text is empty, adjust the bounds accordingly.
        if (TextUtils.isEmpty(subtitleText)) {
            barcodeRectF.bottom = backgroundRectF.bottom - getInternalPadding();
        } else {
            // The subtitle space is textSize minus (ascent + descent). Ascent is negative, so with
            // size 40, ascent −30 and descent 8 this reserves 40 − (−22) = 62 px, the same amount
            // computeHeight adds.
            barcodeRectF.bottom = backgroundRectF.bottom - getInternalPadding()
                    - (int) (subtitlePaint.getTextSize() - (subtitlePaint.ascent()
                    + subtitlePaint.descent()));
        }
        barcodeRectF.right = backgroundRectF.right - getInternalPadding();

        // The back bar spans the barcode's full height and starts at its left edge with its own
        // dimen width.
        animationBackgroundRect.top = barcodeRectF.top;
        animationBackgroundRect.bottom = barcodeRectF.bottom;
        animationBackgroundRect.left = barcodeRectF.left;
        animationBackgroundRect.right = animationBackgroundRect.left + getResources()
                .getDimensionPixelSize(R.dimen.se_sdk_background_animation_bar_width);

        // The front bar's top is offset from the card's top, not the barcode's. Its bottom is the
        // back bar's bottom plus the same padding.
        animationForegroundRect.top = backgroundRectF.top + getResources()
                .getDimensionPixelSize(R.dimen.se_sdk_foreground_bar_padding);
        animationForegroundRect.bottom = animationBackgroundRect.bottom + getResources()
                .getDimensionPixelSize(R.dimen.se_sdk_foreground_bar_padding);
        animationForegroundRect.left = animationBackgroundRect.left;
        animationForegroundRect.right = animationForegroundRect.left + getResources()
                .getDimensionPixelSize(R.dimen.se_sdk_foreground_animation_bar_width);

        // Running bars take the new barcode bounds as their range.
        if (backgroundAnimator != null) {
            // setFloatValues changes only the range of a running animator. Its update listener
            // clamps the bar to the new barcode bounds.
            backgroundAnimator.setFloatValues(barcodeRectF.left, barcodeRectF.right - getResources()
                    .getDimensionPixelSize(R.dimen.se_sdk_background_animation_bar_width));
        }
        if (foregroundAnimator != null) {
            foregroundAnimator.setFloatValues(barcodeRectF.left, barcodeRectF.right - getResources()
                    .getDimensionPixelSize(R.dimen.se_sdk_foreground_animation_bar_width));
        }
    }


    /**
     * Width takes priority; the height is then derived from it.
     * If the width is specified exactly, that value is used. Otherwise the suggested minimum width plus the
     * horizontal padding is used.
     *
     * @param widthMeasureSpec Horizontal space requirements imposed by the parents. This can be SpecMode
     *                         measurements (with mode hints from parent).
     * @return Desired width of our PDF417 view.
     */
    private int computeWidth(int widthMeasureSpec) {
        final int desiredWidth;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else {
            // In AT_MOST mode the parent's size is ignored here. With a minimum width of 300 and 8
            // px of padding on each side, the width is 316.
            desiredWidth = getSuggestedMinimumWidth() + getPaddingRight() + getPaddingLeft();
        }
        return desiredWidth;
    }


    /**
     * Let's compute the height of PDF417 view using computed width and suggestedMinimumHeight and
     * suggestedMinimumWidth of PDF417 barcode.
     *
     * @param width Width of PDF417 barcode that we organised in onMeasure.
     * @return Desired height of PDF417 view, including the subtitle if present.
     */
    private int computeHeight(int width) {
        // Forcing the width as a part of aspect ratio.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        // For AT_MOST, getDefaultSize returns the spec size, so this equals width. For example, a
        // minimum of 300×100 gives a ratio of 3, and a width of 600 gives 200 px before the
        // subtitle is added.
        final int pdfMeasuredWidth = getDefaultSize(getSuggestedMinimumWidth(), childWidthMeasureSpec);
        final float pdfAspectRatio =
                (float) getSuggestedMinimumWidth() / getSuggestedMinimumHeight();
        if (TextUtils.isEmpty(subtitleText)) {
            return (int) (pdfMeasuredWidth / pdfAspectRatio);
        } else {
            return (int) (pdfMeasuredWidth / pdfAspectRatio)
                    + (int) (subtitlePaint.getTextSize() - (subtitlePaint.ascent() + subtitlePaint.descent()));
        }
    }


    private void runBackgroundBarAnimation() {
        // The animator sets "left" through AnimationRectF.setLeft. The range runs from the
        // barcode's left edge to the last position where the whole bar still fits.
        final ObjectAnimator translateXRight = ObjectAnimator.ofFloat(animationBackgroundRect, "left",
                barcodeRectF.left, barcodeRectF.right - getResources()
                        .getDimensionPixelSize(R.dimen.se_sdk_background_animation_bar_width));
        translateXRight.setDuration(BAR_ANIMATION_DURATION);
        // Infinite repeats in REVERSE mode make the bar go right, then back left, without end.
        translateXRight.setRepeatCount(ValueAnimator.INFINITE);
        translateXRight.setRepeatMode(ValueAnimator.REVERSE);
        // The back bar starts 100 ms later than the front bar: 100 + 300 = 400 ms against 300 ms.
        translateXRight.setStartDelay(BACKGROUND_ANIMATION_DELAY + FOREGROUND_ANIMATION_DELAY);
        translateXRight.setInterpolator(ANIMATION_BAR_INTERPOLATOR);

        // An animator already running is reused and restarted, and keeps the listeners it has.
        if (backgroundAnimator == null) {
            backgroundAnimator = translateXRight;
            backgroundAnimator.addUpdateListener(bgUpdateListener);
            backgroundAnimator.addListener(bgCancelListener);
        }

        backgroundAnimator.start();
    }


    private final ValueAnimator.AnimatorUpdateListener bgUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // After a layout shrinks the barcode, a value from the old range can exceed
                    // the new last position. The min keeps the bar's left edge inside the barcode.
                    animationBackgroundRect.left =
                            Math.min((float) animation.getAnimatedValue(),
                                    barcodeRectF.right - getResources().getDimensionPixelSize(R.dimen
                                            .se_sdk_background_animation_bar_width));
                    // The right edge is the left edge plus the bar width, but never beyond the
                    // barcode's right edge.
                    animationBackgroundRect.right = Math.min(barcodeRectF.right,
                            animationBackgroundRect.left + getResources().
                                    getDimensionPixelSize(R.dimen.se_sdk_background_animation_bar_width));
                    invalidate();
                }
            };


    private final AnimatorListenerAdapter bgCancelListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            // The cancelled animator is left with no repeats and with no listeners, including this
            // one, so it stops moving the bar. This relies on backgroundAnimator still being set
            // when the cancel fires.
            backgroundAnimator.setRepeatCount(0);
            backgroundAnimator.removeAllListeners();
        }
    };


    private void runForegroundBarAnimation() {
        final ObjectAnimator translateXRight = ObjectAnimator.ofFloat(animationForegroundRect, "left", barcodeRectF
                .left, barcodeRectF.right - getResources()
                .getDimensionPixelSize(R.dimen.se_sdk_foreground_animation_bar_width));
        translateXRight.setDuration(BAR_ANIMATION_DURATION);
        // The front bar starts 300 ms after start() is called.
        translateXRight.setStartDelay(FOREGROUND_ANIMATION_DELAY);
        translateXRight.setRepeatCount(ValueAnimator.INFINITE);
        translateXRight.setRepeatMode(ValueAnimator.REVERSE);
        translateXRight.setInterpolator(ANIMATION_BAR_INTERPOLATOR);

        // Only the first run installs listeners, because a kept animator already has its
        // listeners.
        if (foregroundAnimator == null) {
            foregroundAnimator = translateXRight;
            foregroundAnimator.addUpdateListener(fgUpdateListener);
            foregroundAnimator.addListener(fgCancelListener);
        }

        foregroundAnimator.start();
    }


    private final ValueAnimator.AnimatorUpdateListener fgUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // This applies the same clamp as the back bar, using the front bar's width.
            animationForegroundRect.left = Math.min((float) animation.getAnimatedValue(), barcodeRectF.right
                    - getResources().getDimensionPixelSize(R.dimen.se_sdk_foreground_animation_bar_width));
            animationForegroundRect.right = Math.min(barcodeRectF.right, animationForegroundRect.left +
                    getResources().getDimensionPixelSize(R.dimen.se_sdk_foreground_animation_bar_width));
            invalidate();
        }
    };


    private final AnimatorListenerAdapter fgCancelListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            // This mirrors bgCancelListener and needs foregroundAnimator to still be set when the
            // cancel fires.
            foregroundAnimator.setRepeatCount(0);
            foregroundAnimator.removeAllListeners();
        }
    };


    /**
     * RectF with setters for its left and right edges, so that ObjectAnimator can animate
     * them by property name.
     */
    private static class AnimationRectF extends RectF {
        AnimationRectF() {
            super();
        }


        public void setRight(final float right) {
            this.right = right;
        }


        /**
         * ObjectAnimator looks up this public setter by name from the property "left", so renaming
         * it or making it non-public stops the sweep.
         */
        public void setLeft(final float left) {
            this.left = left;
        }
    }
}
