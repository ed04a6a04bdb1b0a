/*
 * Drives the library the way an app would, through a SecureEntryView set as an Activity's content,
 * and checks the child views it shows. setUp pauses the Choreographer, so layout, drawing and the
 * bar animation move only when a test advances the main looper's clock. Tests draw views into
 * bitmaps and scan rows of pixels. The encoded barcode must be pure black and white, the animated
 * bar must lie inside the barcode rectangle and move between frames, and modules and text must
 * appear on given rows. Animator checks read private Pdf417View fields by reflection.
 */
package com.dranotix.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** What the library does, through SecureEntryView in an Activity as an app uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecureEntryViewTest {
    private Activity activity;
    private SecureEntryView entryView;
    private Pdf417View pdf417View;
    private QrCodeView qrCodeView;
    private View errorOverlay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        entryView = new SecureEntryView(activity);
        activity.setContentView(entryView);
        // Frames then run only as idleFor advances the clock.
        ShadowChoreographer.setPaused(true);
        pdf417View = entryView.findViewById(R.id.se_sdk_pdf417_view);
        qrCodeView = entryView.findViewById(R.id.se_sdk_qr_code_view);
        errorOverlay = entryView.findViewById(R.id.se_sdk_error_overlay);
    }

    @Test
    public void shortDataShowsPdf417WithSweepingBars() {
        // Short data fits PDF417, so the QR fallback is never tried.
        entryView.setToken("TICKET-0042");

        assertShown(pdf417View);
        assertTrue(isDarkOnWhite(pdf417View.imageBitmap));
        assertEquals(activity.getString(R.string.se_sdk_default_screenshot_prompt), pdf417View.getSubtitleText());
        // No branding colour has been set, so the bars use the default animation colour.
        assertBarsSweep(activity.getResources().getColor(R.color.se_sdk_default_animation_color));
    }

    @Test
    public void dataTooBigForPdf417ShowsQrCode() {
        // 7 * 400 = 2,800 characters, more than PDF417 takes here, so encoding falls back to QR
        // code.
        entryView.setToken("TICKET-".repeat(400));
        // Lets a frame run so that the newly shown QR view is laid out with a non-zero size before
        // it is drawn.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertShown(qrCodeView);
        assertTrue(isDarkOnWhite(qrCodeView.imageBitmap));
        final Bitmap drawn = draw(qrCodeView);
        // Row 4 at mid-width must be white, so nothing is painted above the barcode there.
        assertEquals(Color.WHITE, drawn.getPixel(qrCodeView.getWidth() / 2, 4));
        assertTrue(markedPixels(drawn, (int) qrCodeView.barcodeRectF.centerY()) > 0);
        // The subtitle's baseline lies one text size above the bottom edge.
        assertTrue(markedPixels(drawn, drawn.getHeight() - (int) qrCodeView.subtitlePaint.getTextSize() - 4) > 0);
    }

    @Test
    public void subtitlesReachTheirOwnView() {
        // The description given to setToken reaches only the PDF417 view, which the short data
        // selects; the QR subtitle is set on its own.
        entryView.setToken("TICKET-0042", "Show at the gate");
        entryView.setQrCodeSubtitle("Scan at the door");
        assertEquals("Show at the gate", pdf417View.getSubtitleText());
        assertEquals("Scan at the door", qrCodeView.getSubtitleText());

        entryView.setPdf417Subtitle("Gate B");
        assertEquals("Gate B", pdf417View.getSubtitleText());
        assertEquals("Scan at the door", qrCodeView.getSubtitleText());
    }

    @Test
    public void brandingColoursBarsAndSubtitleOnRequest() {
        // Resolved the same way setBrandingColor resolves it, so the compared values are colour
        // ints.
        final int brand = activity.getResources().getColor(android.R.color.holo_red_dark);
        entryView.setBrandingColor(android.R.color.holo_red_dark);
        entryView.setToken("TICKET-0042");
        // setBrandingColor is called before setToken and still colours the bars.
        assertBarsSweep(brand);

        entryView.enableBrandedSubtitle(true);
        assertEquals(brand, pdf417View.getSubtitleColor());
        assertEquals(brand, qrCodeView.getSubtitleColor());
        entryView.enableBrandedSubtitle(false);
        // Turning branding off brings back the normal text colour.
        assertEquals(activity.getResources().getColor(R.color.se_sdk_text_color), pdf417View.getSubtitleColor());
    }

    @Test
    public void errorsShowTheOverlayInsteadOfABarcode() {
        final TextView errorText = entryView.findViewById(R.id.se_sdk_error_text);
        entryView.setErrorText("Ticket not found");
        // Empty data cannot be encoded, so the overlay shows with the text set beforehand.
        entryView.setToken("");
        assertShown(errorOverlay);
        assertEquals("Ticket not found", errorText.getText().toString());

        entryView.setToken("TICKET-0042");
        final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A null message keeps the earlier text, while the new image replaces the old one.
        entryView.showError(null, image);
        assertShown(errorOverlay);
        assertEquals("Ticket not found", errorText.getText().toString());
        final ImageView errorImage = entryView.findViewById(R.id.se_sdk_error_image);
        assertSame(image, ((BitmapDrawable) errorImage.getDrawable()).getBitmap());
        entryView.showError("Ticket expired", image);
        assertEquals("Ticket expired", errorText.getText().toString());
    }

    @Test
    public void barsStopWhenHiddenOrDetachedAndRunAgainWhenShown() throws Exception {
        entryView.setToken("TICKET-0042");
        // Hiding the parent is enough for Pdf417View to drop both animators to null.
        entryView.setVisibility(View.GONE);
        assertNull(animator("backgroundAnimator"));
        assertNull(animator("foregroundAnimator"));

        entryView.setVisibility(View.VISIBLE);
        assertTrue(animator("backgroundAnimator").isStarted());
        assertTrue(animator("foregroundAnimator").isStarted());
        assertBarsSweep(activity.getResources().getColor(R.color.se_sdk_default_animation_color));

        // Replacing the content detaches the view; only the foreground animator is checked
        // afterwards.
        activity.setContentView(new View(activity));
        assertNull(animator("foregroundAnimator"));
    }

    private Animator animator(final String field) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared in Pdf417View itself, so renaming these
        // fields or moving them to a superclass breaks this helper.
        final java.lang.reflect.Field animatorField = Pdf417View.class.getDeclaredField(field);
        animatorField.setAccessible(true);
        return (Animator) animatorField.get(pdf417View);
    }

    private void assertShown(final View shown) {
        for (final View view : new View[]{pdf417View, qrCodeView, errorOverlay}) {
            assertEquals(view == shown ? View.VISIBLE : View.GONE, view.getVisibility());
        }
    }

    /** Samples the front bar in two frames: it lies in the barcode each time and has moved. */
    private void assertBarsSweep(final int color) {
        // 700 ms lets the first frames run; after 500 ms more the bar's centre must be on another
        // column.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        final int firstBar = barCenter(draw(pdf417View), color);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotEquals(firstBar, barCenter(draw(pdf417View), color));
    }

    /** The middle of the columns painted in the bar colour across the barcode's middle row. */
    private int barCenter(final Bitmap drawn, final int color) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Only exact colour matches count, so blended edge pixels of the bar are not included.
            if (drawn.getPixel(x, (int) pdf417View.barcodeRectF.centerY()) == color) {
                last = x;
                first = first < 0 ? x : first;
            }
        }
        assertTrue("bar at " + first + ".." + last + " in " + pdf417View.barcodeRectF,
                first >= pdf417View.barcodeRectF.left && last < pdf417View.barcodeRectF.right);
        // A bar painted from column 40 to 60 gives 50.
        return (first + last) / 2;
    }

    private static int markedPixels(final Bitmap drawn, final int y) {
        int marked = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Counts any pixel that is not pure white, whether it belongs to a module, a bar or
            // text.
            marked += drawn.getPixel(x, y) != Color.WHITE ? 1 : 0;
        }
        return marked;
    }

    private static Bitmap draw(final View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when the bitmap holds black modules and white space, and nothing else. */
    private static boolean isDarkOnWhite(final Bitmap bitmap) {
        boolean dark = false;
        boolean white = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                final int pixel = bitmap.getPixel(x, y);
                dark |= pixel == Color.BLACK;
                white |= pixel == Color.WHITE;
                if (pixel != Color.BLACK && pixel != Color.WHITE) {
                    // Any pixel that is neither pure black nor pure white fails at once, which
                    // shows the bitmap was scaled or blended.
                    return false;
                }
            }
        }
        // Both colours are required, so an all-white or all-black bitmap fails.
        return dark && white;
    }
}
