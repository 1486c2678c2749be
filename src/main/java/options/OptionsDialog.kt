/*
 * Shows a searchable list of hashtags. onViewCreated wires the list and the search field, then
 * runs search with an empty term. Each reply to search clears items and refills them, then puts
 * their names into the adapter in the same order. That shared order lets a tapped row's position
 * index items directly.
 */
package options

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.dorvovik.dorvovik.bolo_new.data.remote.BackendRequests
import com.dorvovik.dorvovik.R
import model.HashtagItem
import timber.log.Timber

/**
 * Lets the user pick a hashtag: the backend's suggestions for what is typed (all when nothing is)
 * are listed, and the one tapped goes to the hosting activity's Callback, then the dialog closes.
 */
class OptionsDialog : DialogFragment() {

    /**
     * The hosting activity has to implement this to receive the pick; with any other activity the
     * safe cast yields null and a tap only closes the dialog.
     */
    interface Callback {
        fun onItemSelected(adItem: HashtagItem)
    }

    /**
     * Parsed suggestions kept in parallel with the adapter's rows, so index i here is row i of the
     * list.
     */
    private val items = ArrayList<HashtagItem>()
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_hashtag_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and is filled only by the replies to search.
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = view.findViewById<ListView>(R.id.list_hashtags)
        list.adapter = adapter
        // The position is valid for items because both lists are rebuilt from the same reply, in
        // the same order.
        list.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            (activity as? Callback)?.onItemSelected(item)
            dismiss()
        }
        view.findViewById<EditText>(R.id.et_search_hashtag).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty term, which asks for all tags.
                search(s?.toString() ?: "")
            }
        })
        // The first request goes out before any typing, so the list is populated when the dialog
        // opens.
        search("")
    }

    /**
     * Asks the backend for the hashtags matching the term (without its '#').
     */
    private fun search(term: String) {
        // There is no context once the fragment is detached, so no request is sent then.
        val context = context ?: return
        BackendRequests.post(context, "hashtag_suggestion/", mapOf("term" to term.replace("#", "")), { json ->
            if (!isAdded) return@post
            items.clear()
            val array = json.optJSONArray("hash_data")
            if (array != null) {
                for (i in 0 until array.length()) {
                    val tag = array.getJSONObject(i).optString("hash_tag")
                    // Entries with an empty or missing hash_tag are dropped from both lists
                    // together, so the indexes still line up.
                    if (tag.isNotEmpty()) {
                        // The '#' prefix is normalised: "dance" becomes "#dance", while "#dance"
                        // stays unchanged.
                        items.add(HashtagItem(array.getJSONObject(i).optString("id"), if (tag.startsWith("#")) tag else "#$tag"))
                    }
                }
            }
            // The rows are replaced rather than appended to, so each new term shows only its own
            // suggestions.
            adapter?.clear()
            adapter?.addAll(items.map { it.name })
        }, { Timber.tag("OptionsDialog").e("hashtag_suggestion failed %s", it) })
    }
}
