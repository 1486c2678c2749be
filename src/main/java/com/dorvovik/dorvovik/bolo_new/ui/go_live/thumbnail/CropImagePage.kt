/*
 * Lets the user crop a live thumbnail and returns it to the caller as a saved PNG file. The image
 * comes from a Uri extra, or from a URL extra downloaded on a background thread, or from an image
 * picker opened when neither is given. CropImageView reports load and crop results through the two
 * listener methods, which are attached in onStart and removed in onStop. A successful crop goes
 * through saveAndFinish, which sets RESULT_OK with the file and name extras and closes the page.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import callbacks.PickImageResultCallback
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import com.canhub.cropper.CropImageView
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import imagepicker.PickImageContract
import listeners.CropSaveClickListener
import timber.log.Timber
import utils.StorageUtils
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection

class CropImagePage : BaseUpdateCheckActivity(), CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    companion object {
        const val NONE = 0
    }
    private var pendingImageUri : Uri? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_crop_image)

        // "path" takes priority over "path_link". Its extra must be a Uri, because it is cast
        // without a check.
        if (intent.hasExtra("path") && intent.getParcelableExtra<Parcelable?>("path") != null) {
            showCoverImage(intent.getParcelableExtra<Parcelable>("path")!! as Uri)
        } else if(intent.hasExtra("path_link") && intent.getStringExtra("path_link") != null) {
            val url = intent.getStringExtra("path_link")!!
            // Network reads are not allowed on the main thread, so the download and decode run on
            // a new thread. Only the view update goes back through runOnUiThread.
            Thread {
            var image: Bitmap? = null
            try {
                val input = (FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as URLConnection).apply {
                    this.connect()
                }.getInputStream()
                val bis = BufferedInputStream(input)
                // decodeStream returns null for data it cannot decode. That case, like a caught
                // exception, leaves the view unchanged and shows no message.
                image = BitmapFactory.decodeStream(bis)
                bis.close()
                input.close()
            } catch (e: IOException) {
                Timber.tag("CropImageTest").e("Error getting bitmap %s", e.toString())
            } catch (e: Exception) {
                Timber.tag("CropImageTest").e("Error getting bitmap ex %s", e.toString())
            }
            val loaded = image
            runOnUiThread {
                if (loaded != null) {
                    findViewById<CropImageView>(R.id.cover_pic).setImageBitmap(loaded)
                }
            }
            }.start()
        } else {
            // With neither extra, a picker is launched and PickImageResultCallback handles the
            // choice. Errors while registering or launching are only logged.
            try {
                val intent = registerForActivityResult(PickImageContract(), PickImageResultCallback(this))
                intent.launch(true, null)
            } catch (e: Exception) {
                Timber.tag("CropImageTest").e("onLoadImage $e")
            }
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener(CropSaveClickListener(this))
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(navigation.BackClickListener(this))
    }

    private fun showCoverImage(resultUri: Uri) {
        findViewById<CropImageView>(R.id.cover_pic).setImageUriAsync(resultUri)
        // The progress view stays visible until onSetImageUriComplete hides it, whether or not the load succeeded.
        findViewById<TextView>(R.id.mProgressViewText).text = getString(R.string.loading)
        findViewById<LinearLayout>(R.id.mProgressView).visibility = View.VISIBLE
    }

    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
        // Runs when the async load started in showCoverImage ends and hides its progress view. A
        // failed load is logged and reported with a toast.
        findViewById<LinearLayout>(R.id.mProgressView).visibility = View.INVISIBLE
        if (error != null) {
            Timber.tag("CropImageTest").e("Crop Failed to load image for cropping %s", error.toString())
            Toast.makeText(this, "Something went wrong, try again", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * With no error, the in-memory bitmap is used first, otherwise the Uri in result.uriContent is decoded;
     * if both are null nothing is saved and the page stays open.
     */
    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        findViewById<LinearLayout>(R.id.mProgressView).visibility = View.INVISIBLE
        val error = result.error
        val bitmap = result.bitmap
        Timber.tag("CropImageTest").d("Crop onCropImageComplete %s %s %s", error.toString(), bitmap, result.uriContent)
        if (error == null) {
            if(bitmap!=null) {
                saveAndFinish(bitmap)
            } else if(result.uriContent!=null) {
                @Suppress("DEPRECATION")
                val bm = MediaStore.Images.Media.getBitmap(contentResolver, result.uriContent)
                saveAndFinish(bm)
            }
        } else {
            Timber.tag("CropImageTest").e(
                "Crop Failed to crop image %s",
                error.toString()
            )
            Toast.makeText(this, "Something went wrong, try again", Toast.LENGTH_LONG).show()
        }
    }

    private fun saveAndFinish(bitmap: Bitmap) {
        Timber.tag("CropImageTest").d(
            "Crop createImageFile %s", bitmap
        )
        // The millisecond timestamp changes the name on each save; for example, currentTimeMillis
        // 1000 gives live_thumbnail_1000.png.
        val thumbnailName = "live_thumbnail_${System.currentTimeMillis()}.png"
        val thumbnailFile =
            StorageUtils.saveBitmap(thumbnailName, this, bitmap)
        // The caller reads the result from the "thumbnail_file" and "thumbnail_name" extras.
        // Whatever StorageUtils.saveBitmap returns is passed through unchanged.
        val intent = Intent().apply {
            putExtra("thumbnail_file", thumbnailFile)
            putExtra("thumbnail_name", thumbnailName)
        }
        // setResult has to come before finish so the result reaches the caller.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStart() {
        super.onStart()
        // The listeners are attached only while the page is started. onStop clears them, so the
        // view no longer refers to this activity while it is stopped.
        findViewById<CropImageView>(R.id.cover_pic).setOnSetImageUriCompleteListener(this)
        findViewById<CropImageView>(R.id.cover_pic).setOnCropImageCompleteListener(this)
    }

    override fun onStop() {
        super.onStop()
        findViewById<CropImageView>(R.id.cover_pic).setOnSetImageUriCompleteListener(null)
        findViewById<CropImageView>(R.id.cover_pic).setOnCropImageCompleteListener(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The pending image is shown only if one is stored and the first grant result is a grant.
        // An empty grantResults, as when the request is interrupted, leads to the toast.
        val imageUri = pendingImageUri
        if (imageUri != null
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            showCoverImage(imageUri)
        } else {
            Toast.makeText(
                this,
                "Required permissions are not granted",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
