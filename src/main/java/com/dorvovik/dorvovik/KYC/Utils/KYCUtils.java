/*
 * Helpers for the KYC screens: one maps a row of the step chooser to a single-step Intent, and one
 * builds the storage key for an uploaded document image. A third compresses that image before
 * upload and falls back to the original file when compression fails or yields nothing.
 */
package com.dorvovik.dorvovik.KYC.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.Log;

import com.dorvovik.dorvovik.KYC.BasicInfoActivity;
import com.dorvovik.dorvovik.KYC.DocumentSubmissionActivity;
import com.dorvovik.dorvovik.KYC.PANCardSubmissionActivity;
import com.dorvovik.dorvovik.KYC.PaymentMethod;
import com.dorvovik.dorvovik.KYC.TakeSelfieActivity;
import com.dorvovik.dorvovik.R;

import id.zelory.compressor.Compressor;

import java.io.File;

public class KYCUtils {
    public static final String TAG = "KYC_Utils";
    /**
     * Intent extra key; stepIntent sets it to false.
     */
    public static final String OPEN_NEXT_KYC_SCREEN = "onks";

    /**
     * The step that a row of the KYC step dialog (dialog_choose_kyc_screen) opens, alone (no next
     * step after it), or null for another view.
     */
    public static Intent stepIntent(Context context, int rowId) {
        Class<?> step;
        if (rowId == R.id.ll_basic_info) {
            step = BasicInfoActivity.class;
        } else if (rowId == R.id.ll_doc_submit) {
            step = DocumentSubmissionActivity.class;
        } else if (rowId == R.id.ll_pan_submit) {
            step = PANCardSubmissionActivity.class;
        } else if (rowId == R.id.ll_selfie_submit) {
            step = TakeSelfieActivity.class;
        } else if (rowId == R.id.ll_payment_submit) {
            step = PaymentMethod.class;
        } else {
            // Any other view id yields null, so callers must check before starting an activity.
            return null;
        }
        return new Intent(context, step).putExtra(OPEN_NEXT_KYC_SCREEN, false);
    }
    public static String getUploadKey(boolean isFront, String code,  String name) {
        String sidePath = (isFront) ? "front" : "back";
        // The regex deletes every non-word character, plus underscores at the start. Example:
        // isFront true, code "AB1" and name "pan card.jpg" give "kyc/AB1/AB1_front_pancardjpg".
        // code is inserted unchanged, and a null name throws.
        String uploadKey = "kyc/" + code + "/" +code + "_" + sidePath + "_" + name.replaceAll("(\\W|^_)*", "");
        Log.d(TAG, "getUploadKey: " + sidePath + " key = " + uploadKey);
        return uploadKey;
    }
    public static File getUploadFile(String path, Context context) {
        File file = new File(path);
        /*
         *  Compressing the file
         */
        try {
            // Uses the compressor's default settings; any exception is caught below and the
            // original file is kept.
            file = new Compressor(context)
                    .compressToFile(file);
            Log.d(TAG, "getUploadFile: Compressed file created");
        } catch (Exception e) {
            Log.d(TAG, "getUploadFile: Error compressing file");
        }
        // Covers a null result from the compressor; after an exception, file still holds the
        // original, because the assignment never happened.
        if (file == null) {
            Log.d(TAG, "getUploadFile: Uploading original file");
            file = new File(path);
        }


        // Logs the size of whichever file, compressed or original, will be returned.
        Log.d(TAG, "getUploadFile: Size of file = " + Formatter.formatShortFileSize(context, file.length()));

        return file;
    }
}
