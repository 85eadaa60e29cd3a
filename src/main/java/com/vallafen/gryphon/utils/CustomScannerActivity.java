package com.vallafen.gryphon.utils;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR code capture screen handed to IntentIntegrator.setCaptureActivity by the setup QR screens. It
 * is the library's CaptureActivity with its own layout; the scan result goes back to the caller
 * as the activity result that IntentIntegrator.parseActivityResult reads.
 */
public class CustomScannerActivity extends CaptureActivity {
}
