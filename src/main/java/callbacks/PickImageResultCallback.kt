package callbacks

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.canhub.cropper.CropImageView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage

/**
 * Receives the image picked for the crop screen: loads it into the crop view (whose
 * load-complete listener hides the progress), or closes the screen when nothing was picked.
 */
class PickImageResultCallback(private val page: CropImagePage) : ActivityResultCallback<Uri?> {

    override fun onActivityResult(result: Uri?) {
        if (result == null) {
            page.finish()
            return
        }
        page.findViewById<CropImageView>(R.id.cover_pic).setImageUriAsync(result)
    }
}
