/*
 * Holds a private list of LiveComment entries and shows each as a row with a name and a text.
 * addComment is the only path that changes the list: it appends, drops the oldest entry once the
 * cap is passed, and tells RecyclerView about each change so rows animate instead of all
 * rebinding.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LiveComment

/**
 * The comment stream over a live video: each line shows who and what (a comment, a gift sent,
 * someone joining). Only the latest MAX_COMMENTS are kept.
 */
class LiveCommentsAdapter : RecyclerView.Adapter<LiveCommentsAdapter.Holder>() {

    companion object {
        const val MAX_COMMENTS = 100
    }

    private val comments = ArrayList<LiveComment>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun addComment(comment: LiveComment) {
        comments.add(comment)
        // With 100 kept, the 101st comment makes the size 101, so index 0 is dropped and its
        // removal announced before the insert at index 99.
        if (comments.size > MAX_COMMENTS) {
            comments.removeAt(0)
            notifyItemRemoved(0)
        }
        notifyItemInserted(comments.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_live_comment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val comment = comments[position]
        holder.itemView.findViewById<TextView>(R.id.tv_comment_name).text = comment.name
        holder.itemView.findViewById<TextView>(R.id.tv_comment_text).text = comment.text
    }

    override fun getItemCount(): Int = comments.size
}
