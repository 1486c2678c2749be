package shop

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.WebViewPage
import com.dorvovik.dorvovik.bolo_new.ui.orders.OrderActivity
import io.paperdb.Paper

/**
 * "Buy now" of the product page: the loaded product's order page opens in the web page with the
 * user's token; leaving it goes to the orders page (navigate_to 2).
 */
class BuyNowClickListener(private val activity: OrderActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val url = activity.getViewModel().product?.buyUrl
        if (url.isNullOrEmpty()) {
            Toast.makeText(activity, "Product details are still loading", Toast.LENGTH_SHORT).show()
            return
        }
        Paper.init(activity)
        activity.startActivity(
            Intent(activity, WebViewPage::class.java)
                .putExtra("url", url)
                .putExtra("access_token", Paper.book().read<String>("access_token"))
                .putExtra("navigate_to", 2)
                .putExtra("back_title", "Are you sure you want to leave the order?")
        )
    }
}
