package blocking

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Loads the next page of the block list when the list is scrolled to within two rows of its end.
 */
class BlockedUsersScrollListener(
    private val activity: FragmentActivity,
    private val layoutManager: GridLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0) {
            return
        }
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 2) {
            ViewModelProvider(activity).get(BlockedUsersViewModel::class.java).loadMore()
        }
    }
}
