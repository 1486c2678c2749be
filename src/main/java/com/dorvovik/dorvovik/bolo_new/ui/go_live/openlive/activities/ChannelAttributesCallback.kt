/*
 * Logs the result of a channel attribute update under the "LivePageTesting" tag: a debug line on
 * success, or an error line with the error code and description on failure.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import timber.log.Timber

class ChannelAttributesCallback : ResultCallback<Void> {
    override fun onSuccess(responseInfo: Void?) {
        Timber.tag("LivePageTesting").d("addOrUpdateChannelAttributes success")
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        Timber.tag("LivePageTesting").e("addOrUpdateChannelAttributes failed $errorInfo || ${errorInfo.errorCode} || ${errorInfo.errorDescription}")

    }
}
