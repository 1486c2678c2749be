package contract

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for permission to read the shared images (READ_MEDIA_IMAGES from Android 13, before that
 * READ_EXTERNAL_STORAGE). The input true asks for it; false only reports whether it is already
 * held. The result is true when it is granted.
 */
class PermissionContract : ActivityResultContract<Boolean, Boolean>() {

    private val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
    else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun createIntent(context: Context, input: Boolean): Intent =
        Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, arrayOf(permission))

    override fun getSynchronousResult(context: Context, input: Boolean): SynchronousResult<Boolean>? {
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        return if (granted || !input) SynchronousResult(granted) else null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val results = intent?.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS)
            ?: return false
        return results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED
    }
}
