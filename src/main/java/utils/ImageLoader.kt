package utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R

/**
 * Loads a picture from its URL into an image view with Glide, showing the profile placeholder
 * while it loads and when it fails.
 */
object ImageLoader {

    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.profile_selected)
            .error(R.drawable.profile_selected)
            .into(imageView)
    }
}
