/*
 * Holder for a loading row that shows no data: binding goes to the base class and clear does
 * nothing.
 */
package com.dorvovik.dorvovik.adapter;

import android.view.View;

public class ProgressViewHolder extends BaseViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
    }

    @Override
    protected void clear() {

    }
}
