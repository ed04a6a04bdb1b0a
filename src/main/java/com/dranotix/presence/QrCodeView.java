package com.dranotix.presence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;

final class QrCodeView extends BaseEntryView {


    public QrCodeView(Context context) {
        this(context, null);
    }


    public QrCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public QrCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    Bitmap getEditModeBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.se_sdk_qr_placeholder);
    }


    @Override
    int getBackgroundRadius() {
        return 24;
    }


    @Override
    float getInternalPadding() {
        return getResources().getDimensionPixelSize(R.dimen.se_sdk_qr_code_padding);
    }


    @Override
    String getDefaultSubtitleText() {
        return getResources().getString(R.string.se_sdk_default_screenshot_prompt);
    }


    @Override
    protected int getSuggestedMinimumHeight() {
        // The height floor reads the minimum-width dimension, since the code area is square.
        return getResources().getDimensionPixelSize(R.dimen.se_sdk_qr_code_min_width);
    }


    /**
     * Measures the QR code view from its height and the subtitle width, then lays out the background and
     * barcode bounds.
     *
     * @param widthMeasureSpec  Horizontal space requirements imposed by the parents. This can be SpecMode
     *                          measurements (with mode hints from parent).
     * @param heightMeasureSpec Vertical space requirements imposed by the parents. This can be SpecMode
     *                          measurements (with mode hints from parent).
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height is taken as given, or the minimum height when the parent leaves it unspecified, and
        // width is derived from it.
        final int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int desiredWidth;

        if (TextUtils.isEmpty(subtitleText)) {
            desiredWidth = desiredHeight;
        } else {
            // A subtitle wider than the square widens the view to the text plus padding on both
            // sides; for example 400 pixels of text and 20 of padding against 300 height gives
            // 440.
            desiredWidth = (int) Math.max(subtitlePaint.measureText(subtitleText) + 2 * getInternalPadding
                    (), desiredHeight);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);

        backgroundRectF.left = 0f;
        backgroundRectF.top = 0f;
        backgroundRectF.bottom = getMeasuredHeight();
        backgroundRectF.right = getMeasuredWidth();

        barcodeRectF.top = backgroundRectF.top + getInternalPadding();

        if (TextUtils.isEmpty(subtitleText)) {
            barcodeRectF.left = backgroundRectF.left + getInternalPadding();
            barcodeRectF.right = backgroundRectF.right - getInternalPadding();
            barcodeRectF.bottom = backgroundRectF.bottom - getInternalPadding();
        } else {
            final float horizontalPadding =
                    desiredWidth > desiredHeight ? desiredWidth - desiredHeight : 0f;
            barcodeRectF.left = backgroundRectF.left + getInternalPadding() + (horizontalPadding / 2f);
            barcodeRectF.right = backgroundRectF.right - getInternalPadding() - (horizontalPadding / 2f);
            // Only the text size is reserved here, which matches the BaseEntryView baseline at one
            // text size above the bottom.
            barcodeRectF.bottom = backgroundRectF.bottom - getInternalPadding() - subtitlePaint.getTextSize();
        }
    }
}
