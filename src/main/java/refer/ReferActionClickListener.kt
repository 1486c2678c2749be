package refer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage
import com.dorvovik.dorvovik.bolo_new.ui.refer.SyncContacts

/**
 * The referral message actions: on the refer-and-earn page ("copy link") the message with the
 * link goes to the clipboard; on the contacts page ("refer now") it is shared through the system
 * share sheet.
 */
class ReferActionClickListener(private val activity: Activity) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (activity) {
            is ReferAndEarnPage -> {
                val message = activity.viewModel.shareMessage
                if (message.isEmpty()) {
                    Toast.makeText(activity, "Referral link is not ready yet", Toast.LENGTH_SHORT).show()
                    return
                }
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("referral", message))
                Toast.makeText(activity, "Link copied", Toast.LENGTH_SHORT).show()
            }
            is SyncContacts -> share(activity.shareMessage)
            else -> share("")
        }
    }

    private fun share(message: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
        activity.startActivity(Intent.createChooser(intent, "Refer via"))
    }
}
