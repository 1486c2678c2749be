// Stand-in for Android Image Cropper's view (com.canhub.cropper.CropImageView), written for this project; it
// is not the library's code. An ImageView that loads the image from a Uri (or takes a bitmap) and returns
// the shown bitmap as the crop: the crop window of the library is not rebuilt, so the crop is always the
// whole image, scaled to the requested size. Loading and cropping run on the next main-loop turn and report
// through the listeners, as the library's async calls do.
package com.canhub.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.io.File
import java.io.FileOutputStream

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    fun interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?)
    }

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    /** How getCroppedImage / croppedImageAsync fit the crop to reqWidth x reqHeight. */
    enum class RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT,
    }

    /** The outcome of croppedImageAsync: the crop as a bitmap and as a saved image Uri, or the error. */
    open class CropResult(
        val originalBitmap: Bitmap?,
        val originalUri: Uri?,
        val bitmap: Bitmap?,
        val uriContent: Uri?,
        val error: Exception?,
    )

    private val mainHandler = Handler(Looper.getMainLooper())
    private var onSetImageUriCompleteListener: OnSetImageUriCompleteListener? = null
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null
    private var sourceBitmap: Bitmap? = null

    /** The Uri of the image loaded through setImageUriAsync, or null. */
    var imageUri: Uri? = null
        private set

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        onSetImageUriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    override fun setImageBitmap(bm: Bitmap?) {
        sourceBitmap = bm
        imageUri = null
        super.setImageBitmap(bm)
    }

    /** Decodes the image at [uri] and shows it; onSetImageUriComplete gets the error if that failed. */
    fun setImageUriAsync(uri: Uri?) {
        if (uri == null) return
        mainHandler.post {
            var error: Exception? = null
            try {
                val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("Failed to decode image: $uri")
                setImageBitmap(bitmap)
                imageUri = uri
            } catch (e: Exception) {
                error = e
            }
            onSetImageUriCompleteListener?.onSetImageUriComplete(this, uri, error)
        }
    }

    /** The shown image (the whole of it), fitted to [reqWidth] x [reqHeight] when both are set; null if none. */
    @JvmOverloads
    fun getCroppedImage(
        reqWidth: Int = 0,
        reqHeight: Int = 0,
        options: RequestSizeOptions = RequestSizeOptions.RESIZE_INSIDE,
    ): Bitmap? {
        val source = sourceBitmap ?: return null
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) return source
        val w = source.width
        val h = source.height
        return when (options) {
            RequestSizeOptions.RESIZE_EXACT -> Bitmap.createScaledBitmap(source, reqWidth, reqHeight, true)
            RequestSizeOptions.RESIZE_FIT -> scaled(source, minOf(reqWidth.toFloat() / w, reqHeight.toFloat() / h))
            else -> {
                val scale = minOf(reqWidth.toFloat() / w, reqHeight.toFloat() / h)
                if (scale < 1f) scaled(source, scale) else source
            }
        }
    }

    /**
     * Crops on the next main-loop turn: the result holds the crop as a bitmap and saved (in
     * [saveCompressFormat]) to [customOutputUri], or to a new file in the cache directory; it goes to
     * onCropImageComplete. Without an image the result carries an error.
     */
    @JvmOverloads
    fun croppedImageAsync(
        saveCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        saveCompressQuality: Int = 90,
        reqWidth: Int = 0,
        reqHeight: Int = 0,
        options: RequestSizeOptions = RequestSizeOptions.RESIZE_INSIDE,
        customOutputUri: Uri? = null,
    ) {
        mainHandler.post {
            val result = try {
                val cropped = getCroppedImage(reqWidth, reqHeight, options)
                    ?: throw IllegalStateException("No image to crop")
                val outputUri = customOutputUri ?: Uri.fromFile(
                    File.createTempFile("cropped", extensionOf(saveCompressFormat), context.cacheDir),
                )
                openOutput(outputUri).use { cropped.compress(saveCompressFormat, saveCompressQuality, it) }
                CropResult(sourceBitmap, imageUri, cropped, outputUri, null)
            } catch (e: Exception) {
                CropResult(sourceBitmap, imageUri, null, null, e)
            }
            onCropImageCompleteListener?.onCropImageComplete(this, result)
        }
    }

    private fun openOutput(uri: Uri) =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!))
        else context.contentResolver.openOutputStream(uri) ?: throw IllegalArgumentException("Cannot write to $uri")

    private fun scaled(source: Bitmap, scale: Float): Bitmap =
        Bitmap.createScaledBitmap(
            source,
            maxOf(1, Math.round(source.width * scale)),
            maxOf(1, Math.round(source.height * scale)),
            true,
        )

    private fun extensionOf(format: Bitmap.CompressFormat): String = when (format) {
        Bitmap.CompressFormat.PNG -> ".png"
        Bitmap.CompressFormat.JPEG -> ".jpg"
        else -> ".webp"
    }
}
