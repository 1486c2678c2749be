@file:JvmName("LayoutLiveInsightsKt")

package kotlinx.android.synthetic.main.layout_live_insights

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorvovik.dorvovik.R
import com.google.android.material.tabs.TabLayout

/*
 * The views of layout_live_insights as properties of the activity showing it, each looked up by
 * its id (written by hand in place of the Kotlin Android Extensions' generated accessors).
 */

val Activity.view_pager_insights: ViewPager
    get() = findViewById(R.id.view_pager_insights)

val Activity.tabs_insights: TabLayout
    get() = findViewById(R.id.tabs_insights)

val Activity.iv_back: ImageView
    get() = findViewById(R.id.iv_back)

val Activity.tv_heading_edit_prof: TextView
    get() = findViewById(R.id.tv_heading_edit_prof)
