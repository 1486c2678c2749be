package liverunnables

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage

/**
 * Runs on the live screen's UI thread for a co-host request concerning userId. The code says what
 * happened: REQUEST_RECEIVED (0) a viewer asked to join the broadcast, REQUEST_CANCELLED (1) that
 * viewer withdrew, INVITE_DELIVERED (2) the host's invite or approval reached the viewer, who is
 * now a pending co-host until they join or are removed.
 */
class UserRequestRunnable(private val userId: String, private val page: LivePage, private val code: Int) : Runnable {

    companion object {
        const val REQUEST_RECEIVED = 0
        const val REQUEST_CANCELLED = 1
        const val INVITE_DELIVERED = 2
    }

    override fun run() {
        when (code) {
            REQUEST_RECEIVED -> page.onCoHostRequestReceived(userId)
            REQUEST_CANCELLED -> page.onCoHostRequestCancelled(userId)
            INVITE_DELIVERED -> page.onCoHostInviteDelivered(userId)
        }
    }
}
