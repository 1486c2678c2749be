/*
 * Observes the activity-scoped LiveInsightViewModel, so it shares loaded data with the other
 * insight tabs. It toggles the spinner with the loading flag and fills the view from the lifetime
 * insight.
 */
package lifetimeinsights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R
import insights.InsightViews
import insights.LiveInsightViewModel

/**
 * The Lifetime tab of the live insights: the creator's all-time numbers and the date they first
 * went live.
 */
class LifetimeInsightFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lifetime_insight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity()).get(LiveInsightViewModel::class.java)
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // and are added again when it is recreated.
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            view.findViewById<View>(R.id.progress_bar).visibility = if (loading) View.VISIBLE else View.GONE
        })
        viewModel.lifetime.observe(viewLifecycleOwner, Observer { insight ->
            InsightViews.show(view, insight)
            // A null or empty date clears the text instead of showing the label alone.
            view.findViewById<TextView>(R.id.tv_live_since).text =
                if (insight.live_since.isNullOrEmpty()) "" else "Live since ${insight.live_since}"
        })
    }
}
