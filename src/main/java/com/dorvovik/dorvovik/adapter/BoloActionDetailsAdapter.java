/*
 * Lists BoloActionDetails rows, each showing a feature, the amount gained and the money earned,
 * using the item_ba_details_table row layout. The caller passes the list at construction.
 * updateList replaces the whole list and redraws every row, since no per-item change tracking is
 * done.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.BoloActionDetails;

import java.util.ArrayList;

public class BoloActionDetailsAdapter extends RecyclerView.Adapter<BoloActionDetailsAdapter.ViewHolder> {

    ArrayList<BoloActionDetails> boloActionDetails;
    Context context;

    public BoloActionDetailsAdapter(Context context, ArrayList<BoloActionDetails> boloActionDetails1) {
        this.context = context;
        boloActionDetails = boloActionDetails1;

    }

    public void updateList(ArrayList<BoloActionDetails> boloActionDetails1) {

        // Only the reference is swapped, so the caller must pass the complete new list, not a
        // change set.
        boloActionDetails = boloActionDetails1;
        notifyDataSetChanged();

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's, so the row takes
        // that context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ba_details_table, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Each bind looks up the row by position in the current list, so the list size must match
        // what getItemCount last reported.
        holder.bindDataWithViewHolder(boloActionDetails.get(position), position);
    }

    @Override
    public int getItemCount() {
        return boloActionDetails.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_feature, tv_ba_gained, tv_money_earned;
        LinearLayout ll_heading;
        BoloActionDetails currentRow;

        public ViewHolder(@NonNull View view) {
            super(view);

            tv_feature = view.findViewById(R.id.tv_feature);
            tv_ba_gained = view.findViewById(R.id.tv_ba_gained);
            tv_money_earned = view.findViewById(R.id.tv_money_earned);
            ll_heading = view.findViewById(R.id.ll_heading);

        }

        /**
         * Stores the bound row in currentRow and copies its three fields into the matching text
         * views.
         */
        public void bindDataWithViewHolder(BoloActionDetails currentBoloActionDetails, int position) {

                currentRow = currentBoloActionDetails;

                tv_feature.setText(currentRow.getFeature());
                tv_money_earned.setText(currentRow.getMoney_earned());
                tv_ba_gained.setText(currentRow.getBa_gained());
        }

    }
}
