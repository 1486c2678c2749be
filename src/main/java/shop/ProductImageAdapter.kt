package shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.orders.OrderActivity
import helpers.ImageLoader

/**
 * The row of product pictures on the product page. Tapping one shows it as the main picture
 * (through the listener). On the product page it follows the page's product: once loaded, the
 * product's pictures fill the row, its name and prices fill the page's texts, and the page's
 * OfferCountdownHelper is started with the main picture and the offer's end.
 */
class ProductImageAdapter(
    private val context: Context,
    private val listener: OnFolderClickListener
) : RecyclerView.Adapter<ProductImageAdapter.MediaViewHolder>() {

    interface OnFolderClickListener {
        fun loadProductImage(imgUrl: String)
    }

    private val images = ArrayList<String>()

    init {
        val page = context as? OrderActivity
        page?.getViewModel()?.state?.observe(page) { result ->
            val product = result?.data as? Product ?: return@observe
            showProduct(page, product)
        }
    }

    private fun showProduct(page: OrderActivity, product: Product) {
        setItems(product.images ?: listOfNotNull(product.image))
        page.findViewById<TextView>(R.id.tv_product_name)?.text = product.name ?: ""
        page.findViewById<TextView>(R.id.tv_price)?.text = "${product.currency ?: ""} ${product.price ?: ""}".trim()
        page.findViewById<TextView>(R.id.tv_mrp)?.text = "${product.currency ?: ""} ${product.mrp ?: ""}".trim()
        page.findViewById<TextView>(R.id.tv_discount)?.text = product.discount ?: ""
        page.helper.start(product.image ?: images.firstOrNull(), product.offerEndsAt ?: 0L)
    }

    fun setItems(list: List<String>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        return MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_image, parent, false))
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val url = images[position]
        ImageLoader.load(context, holder.image, url)
        holder.itemView.setOnClickListener { listener.loadProductImage(url) }
    }

    override fun getItemCount(): Int = images.size

    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_product_image)
    }
}
