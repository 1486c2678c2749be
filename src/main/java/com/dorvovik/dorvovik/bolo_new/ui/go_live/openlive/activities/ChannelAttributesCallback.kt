package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import logging.Logger

/**
 * Logs the outcome of adding or updating channel attributes; neither outcome retries or touches
 * the UI.
 */
class ChannelAttributesCallback : ResultCallback<Void> {
    override fun onSuccess(responseInfo: Void?) {
        Logger.tag("LivePageTesting").debug("addOrUpdateChannelAttributes success")
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        Logger.tag("LivePageTesting").error("addOrUpdateChannelAttributes failed $errorInfo || ${errorInfo.errorCode} || ${errorInfo.errorDescription}")

    }
}
