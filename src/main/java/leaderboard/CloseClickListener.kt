package leaderboard

import android.view.View
import com.dorvovik.dorvovik.bolo_new.ui.leaderboard.LeaderboardPage

/**
 * The close button of the leaderboard's upload banner: hides the banner and keeps it closed.
 */
class CloseClickListener(private val page: LeaderboardPage) : View.OnClickListener {

    override fun onClick(view: View?) {
        page.closeDownloadBanner()
    }
}
