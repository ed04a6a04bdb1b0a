/*
 * Shows ticket barcode data in one of three children: a PDF417 view, a QR code view or an error
 * overlay. setToken encodes the data with ZXing into a black-on-white bitmap, trying PDF417 first
 * and QR code second. It then hands the bitmap and subtitle to the view that worked, or switches
 * to the overlay if both fail. showError also switches to the overlay, and each setToken or
 * showError call leaves exactly one child visible. Branding and subtitle calls go to one or both
 * barcode views and change no visibility, so they can come before or after setToken.
 */
package com.dranotix.presence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a ticket's barcode data on a card. The data is shown as a PDF417 barcode when that format can
 * hold it, and as a QR code when it is too big for PDF417; data that neither format can encode (empty
 * data, or data too big even for a QR code) shows the error overlay instead.
 */
public class SecureEntryView extends FrameLayout implements EntryView {
    /**
     * Looked up once in the constructor; showOnly switches the visibility of the two barcode views
     * and errorOverlay.
     */
    private Pdf417View pdf417View;
    private QrCodeView qrCodeView;
    private View errorOverlay;
    private ImageView errorImageView;
    private TextView errorTextView;


    public SecureEntryView(final Context context) {
        this(context, null);
    }


    public SecureEntryView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SecureEntryView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the findViewById calls below, or each lookup would
        // return null.
        inflate(context, R.layout.se_sdk_secure_entry_view, this);
        pdf417View = findViewById(R.id.se_sdk_pdf417_view);
        qrCodeView = findViewById(R.id.se_sdk_qr_code_view);
        errorOverlay = findViewById(R.id.se_sdk_error_overlay);
        errorImageView = findViewById(R.id.se_sdk_error_image);
        errorTextView = findViewById(R.id.se_sdk_error_text);
    }


    @Override
    public void setToken(final String barcodeData) {
        // A null description keeps the subtitle the barcode view already holds; the tests show
        // setSubtitleText ignores null.
        setToken(barcodeData, null);
    }


    @Override
    public void setToken(final String barcodeData, @Nullable final String description) {
        BaseEntryView barcodeView;
        Bitmap bitmap;
        try {
            // Only a WriterException from PDF417 falls back to QR code. An
            // IllegalArgumentException, which ZXing raises for empty data, skips QR and goes
            // straight to the outer catch, as does a WriterException from the QR attempt.
            try {
                bitmap = encode(barcodeData, BarcodeFormat.PDF_417);
                barcodeView = pdf417View;
            } catch (final WriterException tooBigForPdf417) {
                bitmap = encode(barcodeData, BarcodeFormat.QR_CODE);
                barcodeView = qrCodeView;
            }
        } catch (final WriterException | IllegalArgumentException e) {
            // The error text and image stay as they were, so text set earlier by setErrorText is
            // what the overlay shows.
            showOnly(errorOverlay);
            return;
        }
        barcodeView.setImageBitmap(bitmap);
        // Only the view chosen above gets the description; the other barcode view keeps its own
        // subtitle.
        barcodeView.setSubtitleText(description);
        showOnly(barcodeView);
    }


    @Override
    public void setBrandingColor(@ColorRes final int colorRes) {
        // The resource is resolved once here, so both barcode views get the same colour value
        // rather than the resource id.
        final int brandingColor = getResources().getColor(colorRes);
        pdf417View.setBrandingColor(brandingColor);
        qrCodeView.setBrandingColor(brandingColor);
    }


    @Override
    public void setErrorText(@Nullable final String message) {
        errorTextView.setText(message);
    }


    @Override
    public void showError(@Nullable final String message, @NonNull final Bitmap image) {
        // A null message keeps whatever text the overlay already holds.
        if (message != null) {
            setErrorText(message);
        }
        errorImageView.setImageBitmap(image);
        showOnly(errorOverlay);
    }


    @Override
    public void setPdf417Subtitle(final String promptText) {
        pdf417View.setSubtitleText(promptText);
    }


    @Override
    public void setQrCodeSubtitle(final String promptText) {
        qrCodeView.setSubtitleText(promptText);
    }


    @Override
    public void enableBrandedSubtitle(final boolean enable) {
        pdf417View.enableBrandedSubtitle(enable);
        qrCodeView.enableBrandedSubtitle(enable);
    }


    private void showOnly(final View shown) {
        // A view that is not in this array would leave all three hidden.
        for (final View view : new View[]{pdf417View, qrCodeView, errorOverlay}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Renders the data in the given format at one pixel a module, black modules on white.
     */
    private static Bitmap encode(final String barcodeData, final BarcodeFormat format) throws WriterException {
        // A WriterException thrown here goes back to setToken, which uses it to pick the next
        // format or the overlay.
        final BitMatrix matrix = new MultiFormatWriter().encode(barcodeData, format, 0, 0);
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: in a matrix 5 wide, module (2, 1) lands at index 1 * 5 + 2 = 7.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
