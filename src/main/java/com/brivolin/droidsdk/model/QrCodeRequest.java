/*
 * Body of verifyQrCode; Gson sends timeKey and gallery under those names.
 */
package com.brivolin.droidsdk.model;

/** A scanned QR time key to verify for the gallery. */
public class QrCodeRequest {
    public String timeKey;
    public String gallery;
}
