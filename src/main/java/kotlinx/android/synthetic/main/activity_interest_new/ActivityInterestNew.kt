package kotlinx.android.synthetic.main.activity_interest_new

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R

/*
 * Views of layout activity_interest_new, looked up by id on the activity (stands in for the
 * Kotlin Android Extensions synthetic properties).
 */

val Activity.tv_next: TextView
    get() = findViewById(R.id.tv_next)

val Activity.tv_progress: TextView
    get() = findViewById(R.id.tv_progress)

val Activity.tv_terms_text: TextView
    get() = findViewById(R.id.tv_terms_text)

val Activity.rv_interest: RecyclerView
    get() = findViewById(R.id.rv_interest)

val Activity.progress_bar: View
    get() = findViewById(R.id.progress_bar)

/** Horizontal progress bar showing how many interests are picked out of all. */
val Activity.progress_view: ProgressBar
    get() = findViewById(R.id.progress_view)

/** The picker counts in floats; the bar holds whole steps. */
fun ProgressBar.setMin(value: Float) {
    min = value.toInt()
}

fun ProgressBar.setMax(value: Float) {
    max = value.toInt()
}

fun ProgressBar.setProgress(value: Float) {
    progress = value.toInt()
}
