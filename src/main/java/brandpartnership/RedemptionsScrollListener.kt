package brandpartnership

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of redemptions when the list is scrolled down to its last row.
 */
class RedemptionsScrollListener(
    private val activity: AppCompatActivity,
    private val manager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val count = recyclerView.adapter?.itemCount ?: 0
        if (dy > 0 && count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
            ViewModelProviders.of(activity).get(RedemptionsViewModel::class.java).loadMore()
        }
    }
}
