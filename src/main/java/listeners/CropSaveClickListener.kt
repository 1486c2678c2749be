package listeners

import android.view.View
import com.canhub.cropper.CropImageView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage

/**
 * Click listener of the crop screen's save button: starts cropping the shown image with the
 * cropper's defaults. The cropper reports the result to the screen's crop-complete listener,
 * which saves it and closes the screen.
 */
class CropSaveClickListener(private val page: CropImagePage) : View.OnClickListener {

    override fun onClick(view: View?) {
        page.findViewById<CropImageView>(R.id.cover_pic).croppedImageAsync()
    }
}
