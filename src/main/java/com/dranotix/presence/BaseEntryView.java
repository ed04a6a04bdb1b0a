/*
 * Draws a rounded white card that holds a barcode bitmap and a one-line subtitle centred near the
 * bottom. Subclasses fill backgroundRectF and barcodeRectF while measuring, and supply the corner
 * radius, padding, edit-mode placeholder and default subtitle. onDraw then paints from those
 * shared fields. Setting the subtitle truncates it to the current measured width and requests a
 * new layout. The subtitle colour switches between the default text colour and the branding
 * colour.
 */
package com.dranotix.presence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Parent class of QrCodeView and Pdf417View. Contains methods and logic that is common to both implementations.
 */
abstract class BaseEntryView extends View {
    private Paint backgroundPaint;
    Paint subtitlePaint;
    Paint barcodePaint;

    Bitmap imageBitmap;
    String subtitleText;

    private int brandingColor;
    private boolean brandedSubtitleEnabled;

    /**
     * Both rects are only allocated here. They have no area until a subclass's onMeasure sets
     * their edges, so the card and barcode are invisible before the first measure pass.
     */
    RectF backgroundRectF;
    RectF barcodeRectF;


    public BaseEntryView(final Context context) {
        this(context, null);
    }


    public BaseEntryView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BaseEntryView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * This runs inside the base constructor, before any subclass field initialisers. An override
     * must therefore only use fields that it assigns itself.
     */
    protected void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        if (isInEditMode()) {
            imageBitmap = getEditModeBitmap();
        }

        // Initialize the rects.
        backgroundRectF = new RectF();
        barcodeRectF = new RectF();

        barcodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.se_sdk_white));

        subtitleText = getDefaultSubtitleText();
        subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.se_sdk_text_size_screenshot));
        subtitlePaint.setColor(getResources().getColor(R.color.se_sdk_text_color));
        // The font is loaded from the app's assets again for every view that is created.
        final Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Averta-Regular.otf");
        subtitlePaint.setTypeface(fontFace);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(backgroundRectF, getBackgroundRadius(), getBackgroundRadius(), backgroundPaint);
        // Outside edit mode imageBitmap starts null, and the card is drawn without a barcode until one is set.
        if (imageBitmap != null) {
            canvas.drawBitmap(imageBitmap, null, barcodeRectF, barcodePaint);
        }

        // Draw the subtitle text.
        if (TextUtils.isEmpty(subtitleText)) {
            return;
        }
        // The text is centred horizontally: with a width of 400 px and text measuring 200 px, it
        // starts at x = 100. The baseline sits one text size above the bottom edge.
        canvas.drawText(subtitleText, (getWidth() / 2f) - (subtitlePaint.measureText(subtitleText) / 2f),
                getMeasuredHeight() - subtitlePaint.getTextSize(), subtitlePaint);
    }


    abstract Bitmap getEditModeBitmap();


    abstract int getBackgroundRadius();


    abstract float getInternalPadding();


    abstract String getDefaultSubtitleText();


    int getSubtitleColor() {
        return subtitlePaint.getColor();
    }


    String getSubtitleText() {
        return subtitleText;
    }


    protected void setBrandingColor(@ColorInt final int brandingColor) {
        this.brandingColor = brandingColor;
        invalidate();
    }


    /**
     * A null argument is ignored, and the current subtitle is kept.
     */
    final void setSubtitleText(final String subtitleText) {
        if (subtitleText == null) {
            return;
        }

        // Calculate how much space we have until we hit the edge of the view.
        final float maxTextWidth = Math.max(0f, getMeasuredWidth() - getInternalPadding());

        // Check if the text will completely fit in the space that we've allocated. If so, display it. Otherwise
        // We need to truncate the string.
        if ((subtitlePaint.measureText(subtitleText) < maxTextWidth) || maxTextWidth == 0f) {
            // For example, with a measured width of 300 and padding of 40 there is 260 px of room:
            // 250 px of text is kept whole, while 400 px of text is shortened. Before the first
            // measure the room is 0, so the text is kept whole.
            this.subtitleText = subtitleText;
        } else if (subtitleText.trim().length() > 0 && maxTextWidth > 0f) {
            int subtitleCharCount = subtitleText.length();
            // This loop stops at zero characters at the latest, because an empty string measures 0
            // and maxTextWidth is positive in this branch.
            while (subtitlePaint.measureText(subtitleText.substring(0, subtitleCharCount)) > maxTextWidth) {
                subtitleCharCount--;
            }
            // Trim spaces just before the ellipsis.
            this.subtitleText = subtitleText.substring(0, subtitleCharCount).trim().concat("...");
        } else {
            // This branch is reached when whitespace-only text does not fit, and it blanks the
            // subtitle.
            this.subtitleText = "";
        }
        // A new layout is needed because the subclasses size their height or width from whether
        // the subtitle is empty and how wide it is.
        requestLayout();
        invalidate();
    }


    final void setImageBitmap(final Bitmap bitmap) {
        this.imageBitmap = bitmap;
        invalidate();
        requestLayout();
    }


    /**
     * The branding colour is copied at the moment of the call, so setBrandingColor must come
     * first. A later setBrandingColor does not recolour the subtitle.
     */
    final void enableBrandedSubtitle(final boolean enable) {
        this.brandedSubtitleEnabled = enable;
        if (brandedSubtitleEnabled) {
            subtitlePaint.setColor(brandingColor);
        } else {
            subtitlePaint.setColor(getResources().getColor(R.color.se_sdk_text_color));
        }
        invalidate();
    }
}
