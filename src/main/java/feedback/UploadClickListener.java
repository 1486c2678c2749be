package feedback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorvovik.dorvovik.feedback_form.FeedbackPage;

/**
 * "Upload image" of FeedbackPage (number 0): with the camera and storage permissions granted, a
 * chooser offers a photo from the camera (request 20, a Bitmap in "data") or an image from the
 * gallery (request 21, a content URI); the page shows, saves and uploads it in onActivityResult.
 * Without the permissions the page's permission dialog is shown.
 */
public class UploadClickListener implements View.OnClickListener {

    public static final int CAMERA_REQUEST = 20;
    public static final int GALLERY_REQUEST = 21;

    private final FeedbackPage page;
    private final int action;

    public UploadClickListener(FeedbackPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action != 0) {
            return;
        }
        boolean camera = ContextCompat.checkSelfPermission(page, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storage = ContextCompat.checkSelfPermission(page, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!camera || !storage) {
            page.showPermissionDialog();
            return;
        }
        new AlertDialog.Builder(page)
                .setTitle("Add an image")
                .setItems(new CharSequence[]{"Take Photo", "Choose from Gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        page.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
                    } else {
                        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        page.startActivityForResult(pick, GALLERY_REQUEST);
                    }
                })
                .show();
    }
}
