package com.dorvovik.dorvovik.KYC.Utils;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import id.zelory.compressor.Compressor;

import java.io.File;

public class KYCUtils {
    public static final String TAG = "KYC_Utils";
    public static final String OPEN_NEXT_KYC_SCREEN = "onks";
    public static String getUploadKey(boolean isFront, String code,  String name) {
        String sidePath = (isFront) ? "front" : "back";
        // The regex strips non-word characters from the name, e.g. front, "ab", "my file.jpg"
        // gives "kyc/ab/ab_front_myfilejpg". A null name throws.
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
            file = new Compressor(context)
                    .compressToFile(file);
            Log.d(TAG, "getUploadFile: Compressed file created");
        } catch (Exception e) {
            Log.d(TAG, "getUploadFile: Error compressing file");
        }
        if (file == null) {
            Log.d(TAG, "getUploadFile: Uploading original file");
            file = new File(path);
        }


        Log.d(TAG, "getUploadFile: Size of file = " + Formatter.formatShortFileSize(context, file.length()));

        return file;
    }
}
