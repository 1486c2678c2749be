/*
 * Handles the result of sending a peer message from the live page. On success, the message text is
 * checked against three control strings. Depending on the match, it either posts
 * UserRequestRunnable to the UI thread or drops the user from the page's pending co-hosts. On
 * failure, the error code, target, message and user are handed to SendFailureRunnable on the UI
 * thread.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmMessage
import liverunnables.SendFailureRunnable
import liverunnables.UserRequestRunnable
import timber.log.Timber

class PeerMessageCallback(private val message: RtmMessage, private val page: LivePage, private val userId:String, private val targetId: String) :
    ResultCallback<Void> {
    override fun onSuccess(responseInfo: Void?) {
        Timber.tag("LivePageTesting").d("sendPeerMessage success: %s", message.text)
        if (message.text.equals(
                "__USER__REQUESTER__BROADCAST__ALLOWED__"
            )
        ) {
            // The allowed and invite texts lead to the same runnable with the same arguments.
            page.runOnUiThread(UserRequestRunnable(userId, page, 2))
        } else if (message.text.equals(
                "__HOST__INVITE__BROADCAST__"
            )
        ) {
            page.runOnUiThread(UserRequestRunnable(userId, page, 2))
        } else if(message.text.equals(
                "__USER__REQUESTER__BROADCAST__REMOVED__"
            )){
            // This removal happens on the thread that calls onSuccess, not through runOnUiThread.
            // A userId that is not in the list changes nothing, and any other message text is only
            // logged.
            if (page.pendingCoHosts.contains(userId))
                page.pendingCoHosts.remove(userId)
            Timber.tag("LivePageTesting").d("updateCoHostMsg success pendingCoHostRemoved= ${page.pendingCoHosts} $userId")
        }
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        val error = errorInfo.errorCode
        Timber.tag("LivePageTesting").d("sendPeerMessage failure: %s %s", error, message.text)
        page.runOnUiThread(SendFailureRunnable(error, page, targetId, message, userId))
    }
}
