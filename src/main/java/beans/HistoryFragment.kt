/*
 * The list comes from the activity-scoped WalletViewModel. onViewCreated asks for the first page
 * and the scroll listener asks for more. Each emission of history replaces the adapter's whole
 * list with the data it carries, or with an empty list when the data is null. The same observer
 * switches the spinner and the empty label from the result's status.
 */
package beans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import wallet.Resource
import wallet.WalletHistoryAdapter
import wallet.WalletViewModel

/**
 * The beans history, shown over the wallet pager; the next page loads when the list is scrolled
 * to its end.
 */
class HistoryFragment : Fragment() {

    private val viewModel: WalletViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(WalletViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = WalletHistoryAdapter()
        val list = view.findViewById<RecyclerView>(R.id.rv_history)
        val manager = LinearLayoutManager(requireContext())
        list.layoutManager = manager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls; each further downward scroll with the
                // last row visible calls loadMoreHistory again.
                if (dy > 0 && manager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    viewModel.loadMoreHistory()
                }
            }
        })
        val empty = view.findViewById<View>(R.id.tv_empty)
        val progress = view.findViewById<View>(R.id.progress_bar)
        viewModel.history.observe(viewLifecycleOwner) { result ->
            val items = result.data ?: emptyList()
            adapter.setItems(items)
            progress.visibility = if (result.status == Resource.ResourceStatus.LOADING) View.VISIBLE else View.GONE
            // The empty label shows only once loading is over, so an empty list while loading
            // shows just the spinner.
            empty.visibility = if (items.isEmpty() && result.status != Resource.ResourceStatus.LOADING) View.VISIBLE else View.GONE
        }
        viewModel.loadHistory()
    }
}
