/*
 * Lets the user pick one image from the device gallery and hands it back to the calling activity
 * as a saved PNG file. On creation it asks for a permission through PermissionContract, then
 * starts the gallery pick if granted or closes if not. The gallery's answer is decoded into a
 * bitmap, which returnImageResult writes through StorageUtils and returns with RESULT_OK as the
 * extras "thumbnail_file" and "thumbnail_name".
 */
package com.dorvovik.dorvovik.bolo_new.ui.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorvovik.dorvovik.R
import contract.PermissionContract
import timber.log.Timber
import utils.StorageUtils

class SelectImageGalleryPage : AppCompatActivity() {
    private var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)


        // Registered in onCreate, before the activity starts, as activity-result registration
        // requires; launching it with true starts the permission request at once.
        val requestPermissionLauncher = registerForActivityResult(
            PermissionContract()
        ) { result: Boolean ->
            if (result) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 0)
            } else {
                finish()
            }
        }
        requestPermissionLauncher.launch(true)
    }

    private fun returnImageResult(thumbnail: Bitmap) {
        Timber.tag("ImageTest").d("createMediaFile %s", thumbnail)
        val ext = ".png"
        // The name is "chat_", then the current epoch milliseconds, then the extension, and it is
        // returned beside the file so the caller can identify it.
        val thumbnail_name = "chat_" + System.currentTimeMillis() + ext
        val file = StorageUtils.createMediaFile(thumbnail_name, this, thumbnail)
        val data = Intent()
        data.putExtra("thumbnail_file", file)
        data.putExtra("thumbnail_name", thumbnail_name)
        setResult(RESULT_OK, data)
        finish()
    }


    /** The gallery's answer: the picked image is returned; backing out closes the page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageUri = data?.data
        val uri = imageUri
        // A non-OK result or a missing URI finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        if (resultCode == RESULT_OK && uri != null) returnImageResult(MediaStore.Images.Media.getBitmap(contentResolver, uri)) else finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Proceeds only when a URI is already held and the first requested permission was granted;
        // otherwise a toast is shown and the page stays open.
        if (imageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val bitmap =  MediaStore.Images.Media.getBitmap (contentResolver, imageUri)
            returnImageResult(bitmap)
        } else Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show()
    }

    companion object {
        const val REQUEST_CODE_PERMISSION = 0
    }
}
