/*
 * Takes the BrandViewModel shared with its activity, observes its brand value and fills the header
 * views and the product adapter whenever data arrives; LOADING shows the progress bar and ERROR
 * shows a toast while any earlier data stays on screen. onViewCreated sizes the cover for the
 * current orientation before starting the load. onOrientationChanged is public and reads the
 * current configuration on every call, so it can be run again after a rotation. Tapping a product
 * row starts OrderActivity with that product's id as "ad_id".
 */
package brandpartnership

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.orders.OrderActivity
import helpers.ImageLoader
import shop.Product
import wallet.Resource
import config.AppConstants

/**
 * The brand page's content: cover, logo, name and text of the brand, and its products; a product
 * opens its product page. In landscape the cover fills the screen and the rest is hidden.
 */
class BrandFragment : Fragment() {

    /**
     * Scoped to requireActivity(), so the activity and this fragment share one instance; it must
     * be read only while the fragment is attached.
     */
    private val viewModel: BrandViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(BrandViewModel::class.java)
    }
    /**
     * Created with the fragment rather than the view, so a recreated view gets the same adapter
     * and its items back.
     */
    private val adapter = ProductsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_brand, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_products)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val progress = view.findViewById<View>(R.id.progress_bar)
        // Data is shown for every status, not just SUCCESS, because the view model keeps the
        // previous brand in LOADING and ERROR values; a failed reload therefore leaves the old
        // page visible.
        viewModel.brand.observe(viewLifecycleOwner) { result ->
            progress.visibility = if (result.status == Resource.ResourceStatus.LOADING) View.VISIBLE else View.GONE
            result.data?.let { show(view, it) }
            if (result.status == Resource.ResourceStatus.ERROR) {
                // An error without a message falls back to the fixed text.
                Toast.makeText(requireContext(), result.message ?: "Could not load the brand", Toast.LENGTH_SHORT).show()
            }
        }
        // Runs before load, when the view already exists, so the cover has its final height before
        // its image arrives.
        onOrientationChanged()
        viewModel.load()
    }

    private fun show(view: View, brand: Brand) {
        view.findViewById<TextView>(R.id.tv_brand_name).text = brand.name ?: ""
        view.findViewById<TextView>(R.id.tv_brand_description).text = brand.description ?: ""
        ImageLoader.load(requireContext(), view.findViewById(R.id.iv_brand_logo), brand.logo)
        ImageLoader.load(requireContext(), view.findViewById(R.id.iv_brand_cover), brand.cover)
        adapter.setItems(brand.products ?: emptyList())
    }

    /** Lays the cover out for the current orientation. */
    fun onOrientationChanged() {
        // Returns without effect when there is no view, before onCreateView or after the view is
        // destroyed.
        val root = view ?: return
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val cover = root.findViewById<ImageView>(R.id.iv_brand_cover)
        // In portrait the cover is 16:9 of the screen width in integer pixels: a width of 1080
        // gives 1080 * 9 / 16 = 607.
        cover.layoutParams.height =
            if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else AppConstants.screenWidth * 9 / 16
        cover.requestLayout()
        // In landscape the brand text and the product list are hidden so that only the cover
        // shows.
        val details = if (landscape) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.ll_brand_details).visibility = details
        root.findViewById<View>(R.id.rv_products).visibility = details
    }

    private fun openProduct(product: Product) {
        // A product without an id is sent as 0.
        startActivity(Intent(requireContext(), OrderActivity::class.java).putExtra("ad_id", product.id ?: 0L))
    }

    inner class ProductsAdapter : RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {
        private val items = ArrayList<Product>()

        /**
         * Replaces the whole list, and notifyDataSetChanged redraws every row.
         */
        fun setItems(list: List<Product>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
            return ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand_product, parent, false))
        }

        override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            val product = items[position]
            holder.name.text = product.name ?: ""
            // Trimmed so a missing part leaves no stray space: currency "USD" and price 5 give
            // "USD 5", price 5 alone gives "5", and both missing give "".
            holder.price.text = "${product.currency ?: ""} ${product.price ?: ""}".trim()
            ImageLoader.load(holder.itemView.context, holder.image, product.image)
            // The listener is set again on each bind, so a recycled row opens the product it shows
            // now.
            holder.itemView.setOnClickListener { openProduct(product) }
        }

        override fun getItemCount(): Int = items.size

        inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.iv_product)
            val name: TextView = view.findViewById(R.id.tv_product_name)
            val price: TextView = view.findViewById(R.id.tv_price)
        }
    }
}
