package picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage
import java.io.File

/**
 * Lets the user choose a thumbnail: "Choose from gallery" opens the crop screen, which picks an
 * image, crops it and saves it as a PNG; the saved file and its name go to the hosting activity's
 * Callback and the dialog closes. Cancel just closes it.
 */
class PickerDialog : DialogFragment() {

    interface Callback {
        fun onFileSelected(file: File?, path: String?)
    }

    private val cropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val file = result.data?.getSerializableExtra("thumbnail_file") as? File
            val name = result.data?.getStringExtra("thumbnail_name")
            if (file != null) (activity as? Callback)?.onFileSelected(file, name)
        }
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_thumbnail_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_pick_gallery).setOnClickListener {
            cropImage.launch(Intent(requireContext(), CropImagePage::class.java))
        }
        view.findViewById<View>(R.id.btn_cancel_picker).setOnClickListener { dismiss() }
    }
}
