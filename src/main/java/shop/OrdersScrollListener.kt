package shop

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage

/**
 * Loads the next page of orders when the list is scrolled down to its last row.
 */
class OrdersScrollListener(
    private val page: MyOrdersPage,
    private val manager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val count = recyclerView.adapter?.itemCount ?: 0
        if (dy > 0 && count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
            page.getViewModel().loadMore()
        }
    }
}
