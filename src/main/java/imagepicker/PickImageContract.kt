package imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

/**
 * Picks one image: the input true opens the gallery (ACTION_PICK on the shared images), false the
 * system's document picker (ACTION_GET_CONTENT). The result is the picked image's Uri, or null
 * when the user backs out.
 */
class PickImageContract : ActivityResultContract<Boolean, Uri?>() {

    override fun createIntent(context: Context, input: Boolean): Intent {
        val intent = if (input) {
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        }
        intent.setDataAndType(intent.data, "image/*")
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        if (resultCode != Activity.RESULT_OK) return null
        return intent?.data
    }
}
