package clicks

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import com.dorvovik.dorvovik.NoInternetPage
import com.dorvovik.dorvovik.bolo_new.ui.leaderboard.LeaderboardPage
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage
import com.dorvovik.dorvovik.servies.UploadVideoService

/**
 * Button of three screens:
 * - NoInternetPage's "retry": with a connection again the page closes, so the screen below it
 *   carries on; still offline, a toast says so.
 * - LeaderboardPage's upload "retry": hides the button and starts the upload service again.
 * - ReferAndEarnPage's "refer now": offers the referral message to the apps that can send text.
 */
class RetryOrReferClickListener private constructor(
    private val noInternetPage: NoInternetPage?,
    private val leaderboardPage: LeaderboardPage?,
    private val referPage: ReferAndEarnPage?
) : View.OnClickListener {

    constructor(page: NoInternetPage) : this(page, null, null)

    constructor(page: LeaderboardPage) : this(null, page, null)

    constructor(page: ReferAndEarnPage) : this(null, null, page)

    override fun onClick(view: View) {
        noInternetPage?.let { page ->
            val manager = page.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            @Suppress("DEPRECATION")
            if (manager?.activeNetworkInfo?.isConnected == true) {
                page.finish()
            } else {
                page.toast?.cancel()
                page.toast = Toast.makeText(page, "No internet connection", Toast.LENGTH_SHORT)
                page.toast.show()
            }
            return
        }
        leaderboardPage?.let { page ->
            view.visibility = View.GONE
            page.startService(Intent(page, UploadVideoService::class.java))
            return
        }
        referPage?.let { page ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, page.viewModel.shareMessage)
            page.startActivity(Intent.createChooser(send, "Refer via"))
        }
    }
}
