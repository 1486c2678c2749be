package insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R

/**
 * The Daily (tabType 0) or Monthly (tabType 1) tab of the live insights: that period's numbers
 * from the page's insight view model.
 */
class InsightFragment : Fragment() {

    companion object {
        const val DAILY = 0
        const val MONTHLY = 1
    }

    /** Kept in the arguments, so the tab a recreated page restores keeps its period. */
    var tabType: Int
        get() = arguments?.getInt("tabType", DAILY) ?: DAILY
        set(value) {
            arguments = (arguments ?: Bundle()).apply { putInt("tabType", value) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_insight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity()).get(LiveInsightViewModel::class.java)
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            view.findViewById<View>(R.id.progress_bar).visibility = if (loading) View.VISIBLE else View.GONE
        })
        val data = if (tabType == MONTHLY) viewModel.monthly else viewModel.daily
        data.observe(viewLifecycleOwner, Observer { insight -> InsightViews.show(view, insight) })
    }
}
