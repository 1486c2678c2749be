package refer

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage

/**
 * Clicks of the refer-and-earn page. Mode 0 is the back arrow. Mode 1 is the contacts button: it
 * opens the contacts list when reading contacts is allowed, otherwise asks for the permission
 * (request 100; the page opens the list once it is granted).
 */
class ReferClickListener(private val page: ReferAndEarnPage, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> page.onBackPressed()
            1 -> {
                if (ContextCompat.checkSelfPermission(page, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    page.openSyncContacts()
                } else {
                    ActivityCompat.requestPermissions(page, arrayOf(Manifest.permission.READ_CONTACTS), 100)
                }
            }
        }
    }
}
