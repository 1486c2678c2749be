/*
 * Takes a 200×200 bitmap loaded by Glide and shares it, together with text, for the live page. The
 * bitmap is written to an image Uri through ImageShareUtils. Then isShare selects shareImage or
 * shareImageFromPage. If the load fails, or creating or sharing the image throws, the host falls
 * back to shareWithoutImage with the same text and flag.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import timber.log.Timber
import utils.ImageShareUtils

class ThumbnailShareTarget(
    private val isShare: Boolean,
    private val context: LivePage,
    private val text: String,
    private val host: LivePage
) : CustomTarget<Bitmap>(200, 200) {
    /**
     * Nothing is kept from the bitmap, so there is nothing to release here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        host.shareWithoutImage(context, text, isShare)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if(isShare) {
            // If liveRoom, details or id is null, toString() yields the text "null" as the image
            // name.
            val imageName = host.liveRoom?.details?.id.toString()
            // Errors while creating or sharing the image are logged, and a text-only share
            // follows.
            try {
                val uri = ImageShareUtils.createImageUri(resource, imageName, context)
                Timber.tag("s").i("showShareDialog URI created: %s", uri)
                ImageShareUtils.shareImage(text, context, uri)
            } catch (e: Exception) {
                Timber.tag("s").e("showShareDialog : e=%s", e.message)
                host.shareWithoutImage(context, text, isShare)
            }
        } else {
            val imageName = host.liveRoom?.details?.id.toString()
            try {
                val uri = ImageShareUtils.createImageUri(resource, imageName, context)
                Timber.tag("s").i("showShareDialog URI created: %s", uri)
                ImageShareUtils.shareImageFromPage(context, text, uri, host)
            } catch (e: Exception) {
                Timber.tag("s").e("showShareDialog : e=%s", e.message)
                host.shareWithoutImage(context, text, isShare)
            }
        }
    }
}
