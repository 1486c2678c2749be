package utils

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage
import java.io.IOException

/**
 * Sharing a live room's picture with its invitation text. The picture is stored as a PNG in the
 * device's shared images (so other apps can read it), and shared either through the system chooser
 * (shareImage) or straight into WhatsApp from the live screen (shareImageFromPage).
 */
object ImageShareUtils {

    const val WHATSAPP_PACKAGE = "com.whatsapp"
    private const val MIME_IMAGE = "image/*"

    /**
     * Stores the bitmap as imageName.png in the shared images and returns its content Uri.
     * Throws IOException when the image cannot be stored.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createImageUri(bitmap: Bitmap, imageName: String, context: Context): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$imageName.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("Could not create an image entry for $imageName")
        val stream = resolver.openOutputStream(uri) ?: throw IOException("Could not open $uri")
        stream.use {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) {
                throw IOException("Could not write $imageName")
            }
        }
        return uri
    }

    /**
     * Shares the text with the image through the system chooser.
     */
    @JvmStatic
    fun shareImage(text: String, context: Context, uri: Uri) {
        context.startActivity(Intent.createChooser(imageIntent(text, uri), "Share via"))
    }

    /**
     * Shares the text with the image straight into WhatsApp, started from the live screen; a toast
     * says so when WhatsApp is not installed.
     */
    @JvmStatic
    fun shareImageFromPage(context: Context, text: String, uri: Uri, page: LivePage) {
        val intent = imageIntent(text, uri).setPackage(WHATSAPP_PACKAGE)
        try {
            page.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "App has not been installed.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun imageIntent(text: String, uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = MIME_IMAGE
            putExtra(Intent.EXTRA_TEXT, text)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
}
