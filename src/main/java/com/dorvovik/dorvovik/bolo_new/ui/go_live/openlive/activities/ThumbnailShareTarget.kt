package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import imagetarget.FixedSizeTarget
import imagetransition.ImageTransition
import logging.Logger
import utils.ImageShareUtils

/**
 * Receives the thumbnail at 200x200; if loading fails, the text is shared without an image.
 */
class ThumbnailShareTarget(
    private val isShare: Boolean,
    private val context: LivePage,
    private val text: String,
    private val host: LivePage
) : FixedSizeTarget(200, 200) {
    override fun onCleared(placeholder: Drawable?) {

    }

    override fun onFailed(errorDrawable: Drawable?) {
        host.shareWithoutImage(context, text, isShare)
    }

    override fun onReady(resource: Any, transition: ImageTransition?) {
        // Assumes the loader delivers a Bitmap; any other type throws here, outside the try
        // blocks.
        val bm = resource as Bitmap
        if(isShare) {
            // The image is named after the live room id; a null room or details gives the name
            // "null".
            val imageName = host.liveRoom?.details?.id.toString()
            // Errors while creating or sharing the image are logged, and a text-only share
            // follows.
            try {
                val uri = ImageShareUtils.createImageUri(bm, imageName, context)
                Logger.tag("s").info("showShareDialog URI created: %s", uri)
                ImageShareUtils.shareImage(text, context, uri)
            } catch (e: Exception) {
                Logger.tag("s").error("showShareDialog : e=%s", e.message)
                host.shareWithoutImage(context, text, isShare)
            }
        } else {
            val imageName = host.liveRoom?.details?.id.toString()
            try {
                val uri = ImageShareUtils.createImageUri(bm, imageName, context)
                Logger.tag("s").info("showShareDialog URI created: %s", uri)
                ImageShareUtils.shareImageFromPage(context, text, uri, host)
            } catch (e: Exception) {
                Logger.tag("s").error("showShareDialog : e=%s", e.message)
                host.shareWithoutImage(context, text, isShare)
            }
        }
    }
}
