/*
 * Exercises Pdf417View and QrCodeView on their own, outside SecureEntryView. It checks how their
 * measured size follows the width or height they are given, how a subtitle is cut to fit or
 * dropped, and what each view shows in a layout editor. Expected sizes come from package-visible
 * fields such as subtitlePaint, so the checks do not depend on fixed font metrics.
 */
package com.dranotix.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/** The measure and subtitle rules that the barcode views rest on, and their layout-editor placeholders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeViewRulesTest {
    private static final String LONG_TEXT = "Show this ticket at the north gate, with a photo ID, before the doors close";
    /**
     * The views are built from the application context and never attached, so every size here
     * comes from an explicit measure call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void subtitleIsCutToTheWidthBlankDropsItsBandAndNullIsIgnored() {
        final Pdf417View view = new Pdf417View(context);
        view.setSubtitleText(null);
        // null leaves the default screenshot prompt in place.
        assertEquals(context.getString(R.string.se_sdk_default_screenshot_prompt), view.getSubtitleText());

        // 300 wide against a 600 by 200 minimum: 100 of barcode, plus the subtitle band.
        measureAtWidth(view, 300);
        // The height the subtitle adds, worked out from the same paint the view uses.
        final int band = (int) (view.subtitlePaint.getTextSize()
                - (view.subtitlePaint.ascent() + view.subtitlePaint.descent()));
        assertEquals(100 + band, view.getMeasuredHeight());

        view.setSubtitleText(LONG_TEXT);
        final String cut = view.getSubtitleText();
        assertTrue(cut, cut.endsWith("...") && cut.length() < LONG_TEXT.length());
        // Without its three dots, the cut text must fit inside the width less the internal
        // padding.
        assertTrue(view.subtitlePaint.measureText(cut.substring(0, cut.length() - 3))
                <= 300 - view.getInternalPadding());

        view.setSubtitleText("");
        measureAtWidth(view, 300);
        assertEquals("", view.getSubtitleText());
        // An empty subtitle removes the band and leaves just the 100 of barcode.
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void qrCodeWidthFollowsTheSubtitleAndHeightKeepsItsMinimum() {
        final QrCodeView view = new QrCodeView(context);
        view.setSubtitleText(LONG_TEXT);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // With no width limit, the view widens to the subtitle plus 20 on each side.
        assertEquals((int) (view.subtitlePaint.measureText(LONG_TEXT) + 2 * 20), view.getMeasuredWidth());

        view.setSubtitleText("QR");
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // A short subtitle no longer sets the width, which then matches the 200 height.
        assertEquals(200, view.getMeasuredWidth());

        // A scrolling parent gives no height: the view keeps its minimum, and draws before any barcode is set.
        final QrCodeView empty = new QrCodeView(context);
        empty.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(200, empty.getMeasuredHeight());
        empty.layout(0, 0, empty.getMeasuredWidth(), empty.getMeasuredHeight());
        // Drawing with no barcode set must not throw; nothing more is asserted.
        empty.draw(new Canvas(Bitmap.createBitmap(empty.getMeasuredWidth(), 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(shadows = EditModeShadowView.class)
    public void layoutEditorShowsEachViewsPlaceholder() {
        // Only the top-left pixel is checked, and the two views must give different colours.
        assertEquals(0xFF00695C, new QrCodeView(context).imageBitmap.getPixel(0, 0));
        assertEquals(0xFF283593, new Pdf417View(context).imageBitmap.getPixel(0, 0));
    }

    private static void measureAtWidth(final View view, final int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** A View that reports that it is in a layout editor. */
    @Implements(View.class)
    public static class EditModeShadowView extends ShadowView {
        @Implementation
        protected boolean isInEditMode() {
            return true;
        }
    }
}
