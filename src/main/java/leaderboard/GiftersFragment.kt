package leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R

/**
 * The leaderboard's Top Gifters tab: the viewers who gave the most diamonds, from the page's leaderboard view model. A spinner shows while it loads,
 * and a short text when the list is empty.
 */
class GiftersFragment : Fragment() {

    private val adapter = LeaderboardAdapter("diamonds")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leaderboard_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_leaderboard)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        val viewModel = ViewModelProviders.of(requireActivity())[LeaderboardViewModel::class.java]
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            view.findViewById<View>(R.id.progress_bar).visibility = if (loading) View.VISIBLE else View.GONE
        })
        viewModel.gifters.observe(viewLifecycleOwner, Observer { list ->
            adapter.setEntries(list)
            view.findViewById<TextView>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        })
    }
}
