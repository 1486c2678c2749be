/*
 * Backs the gift panel with a list that setGifts replaces wholesale. Each bound row shows a name,
 * a price and a Glide-loaded image, and calls back with its gift when tapped. findGift searches
 * the same list, so it returns null until setGifts has supplied a gift with that id.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.Gift

/**
 * The gift panel of a live room: each gift with its picture, name and price in diamonds. Tapping
 * one hands it to onGiftClicked.
 */
class LiveGiftAdapter(private val onGiftClicked: (Gift) -> Unit) : RecyclerView.Adapter<LiveGiftAdapter.Holder>() {

    private val gifts = ArrayList<Gift>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setGifts(list: List<Gift>) {
        gifts.clear()
        gifts.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * If ids repeat, the first match in list order wins.
     */
    fun findGift(id: Long): Gift? = gifts.firstOrNull { it.id == id }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_live_gift, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val gift = gifts[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_gift_name).text = gift.gift
        // The server's string price wins; when it is null or empty the number is shown, so
        // diamonds_required 50 gives "50".
        view.findViewById<TextView>(R.id.tv_gift_price).text =
            if (!gift.diamonds_required_in_string.isNullOrEmpty()) gift.diamonds_required_in_string
            else gift.diamonds_required.toString()
        Glide.with(view.context).load(gift.image_url).into(view.findViewById<ImageView>(R.id.iv_gift))
        // This is set on every bind, so a recycled row reports the gift it now shows.
        view.setOnClickListener { onGiftClicked(gift) }
    }

    override fun getItemCount(): Int = gifts.size
}
