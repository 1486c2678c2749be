package liverunnables

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage
import io.agora.rtm.RtmMessage

/**
 * Runs on the live screen's UI thread when a peer message could not be delivered to targetId:
 * the screen drops the pending co-host state of userId that the message was about and tells the
 * user (LivePage.onPeerMessageFailed).
 */
class SendFailureRunnable(
    private val errorCode: Int,
    private val page: LivePage,
    private val targetId: String,
    private val message: RtmMessage,
    private val userId: String
) : Runnable {

    override fun run() {
        page.onPeerMessageFailed(errorCode, targetId, message.text, userId)
    }
}
