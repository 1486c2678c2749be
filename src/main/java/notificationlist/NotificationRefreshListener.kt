package notificationlist

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.notification.NotificationPage
import resource.Resource

/**
 * NotificationPage's list updates by number: 0 is the pull to refresh (loads from the first page
 * again); 2 observes the view model's list: the groups replace the page's list and are redrawn,
 * the progress shows while loading, the pull spinner stops, "retry" shows after a failure with an
 * empty list and the empty text when there are no notifications.
 */
class NotificationRefreshListener(private val page: NotificationPage, private val action: Int) :
    SwipeRefreshLayout.OnRefreshListener, Observer<Resource<List<NotificationGroup>>> {

    override fun onRefresh() {
        if (action == 0) page.getViewModel().refreshNotifications()
    }

    override fun onChanged(value: Resource<List<NotificationGroup>>) {
        if (action != 2) return
        val loading = value.status == Resource.Status.LOADING
        page.findViewById<View?>(R.id.progress_bar)?.visibility = if (loading) View.VISIBLE else View.GONE
        if (!loading) page.findViewById<SwipeRefreshLayout?>(R.id.pullToRefresh)?.isRefreshing = false
        value.data?.let {
            page.notificationList.clear()
            page.notificationList.addAll(it)
            page.adapter?.notifyDataSetChanged()
        }
        val empty = page.notificationList.isEmpty()
        page.findViewById<TextView?>(R.id.tv_retry)?.visibility =
            if (value.status == Resource.Status.ERROR && empty) View.VISIBLE else View.GONE
        page.findViewById<TextView?>(R.id.tv_no_notification)?.visibility =
            if (value.status == Resource.Status.SUCCESS && empty) View.VISIBLE else View.GONE
    }
}
