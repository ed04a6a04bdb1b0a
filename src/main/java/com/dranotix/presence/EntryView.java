package com.dranotix.presence;

import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Interface for methods used to manipulate the PDF417 and QR code views.
 */
interface EntryView {

    /**
     * Displays the provided barcode data in the desired format.
     *
     * @param barcodeData The barcode data to render.
     */
    void setToken(String barcodeData);


    /**
     * Displays the provided barcode data in the desired format.
     *
     * @param barcodeData The barcode data to render.
     * @param description A description/hint for the user on how to use the barcode format.
     */
    void setToken(String barcodeData, @Nullable String description);


    /**
     * Sets the branding color.
     *
     * @param colorRes The Android Color resource ID.
     */
    void setBrandingColor(@ColorRes int colorRes);


    /**
     * Sets the message that will appear in the error overlay.
     *
     * @param message The message to display.
     */
    void setErrorText(@Nullable String message);


    /**
     * Shows the error overlay.
     *
     * @param message The message to display.
     */
    void showError(@Nullable String message, @NonNull final Bitmap image);


    /**
     * Sets the text that will accompany the PDF417 barcode.
     *
     * @param promptText The text that will display at the bottom of the barcode image.
     */
    void setPdf417Subtitle(String promptText);


    /**
     * Sets the text that will accompany the QR code barcode.
     *
     * @param promptText The text that will display at the bottom of the barcode image.
     */
    void setQrCodeSubtitle(String promptText);


    /**
     * Enables a feature that will render the supplied subtitle text in the color
     * provided by the setBrandingColor method.
     *
     * @param enable True to enable, false to disable. The feature is initially disabled.
     */
    void enableBrandedSubtitle(boolean enable);
}
