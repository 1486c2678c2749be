package imagetarget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import imagetransition.ImageTransition

/**
 * A Glide bitmap target of a fixed size (the image is loaded at width x height whatever view shows
 * it). Subclasses get the loaded image in onReady, a failure in onFailed and the clearing of the
 * request in onCleared.
 */
abstract class FixedSizeTarget(width: Int, height: Int) : CustomTarget<Bitmap>(width, height) {

    abstract fun onReady(resource: Any, transition: ImageTransition?)

    abstract fun onFailed(errorDrawable: Drawable?)

    abstract fun onCleared(placeholder: Drawable?)

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        onReady(resource, transition)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        onFailed(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        onCleared(placeholder)
    }
}
