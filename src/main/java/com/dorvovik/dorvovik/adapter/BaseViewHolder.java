/*
 * Base holder for the banner adapters: onBind stores the bound position, then calls clear so each
 * subclass wipes the previous item's content before it binds new data.
 */
package com.dorvovik.dorvovik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(int position) {
        mCurrentPosition = position;
        clear();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected abstract void clear();

}
