/*
 * Shows the choices of a single-answer poll as radio rows and tracks the one selected choice by
 * index. A tap clears is_selected on the previously chosen item, marks the tapped one and redraws
 * all rows, so each radio button mirrors its item's flag. hasEnded, hasImage and choice_index are
 * set from outside and read during binding. Correct choices get a highlight background.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.ChoicesSinglePoll;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChoicesArrayAdapter extends RecyclerView.Adapter<ChoicesArrayAdapter.ViewHolder>{

    private ArrayList<ChoicesSinglePoll> choicesSinglePolls;
    private Context context;
    /**
     * Index of the selected choice, -1 when nothing is selected.
     */
    private int choice_index;
    private boolean hasEnded;
    private boolean hasImage;

    public ChoicesArrayAdapter(ArrayList<ChoicesSinglePoll> choicesSinglePolls, Context context)
    {
        this.choicesSinglePolls = choicesSinglePolls;
        this.context = context;
        choice_index = -1;
        hasEnded = false;
        hasImage = false;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isHasEnded() {
        return hasEnded;
    }

    public void setHasEnded(boolean hasEnded) {
        this.hasEnded = hasEnded;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_poll_choice,parent,false);
        return new ViewHolder(view);
    }

    public int getChoice_index() {
        return choice_index;
    }

    public void setChoice_index(int choice_index) {
        this.choice_index = choice_index;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.choice_title.setText(choicesSinglePolls.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the row do nothing once the poll has ended.
                if(ChoicesArrayAdapter.this.hasEnded){
                    return;
                }
                // Only one item keeps is_selected true, because the previous pick is cleared
                // before the new one is set.
                if(ChoicesArrayAdapter.this.choice_index > -1){
                    ChoicesArrayAdapter.this.choicesSinglePolls.get(ChoicesArrayAdapter.this.choice_index).setIs_selected(false);
                }
                ChoicesArrayAdapter.this.choice_index = position;
                ChoicesArrayAdapter.this.choicesSinglePolls.get(position).setIs_selected(true);
                // A full redraw is needed because two rows change: the old choice unchecks and the
                // new one checks.
                notifyDataSetChanged();
            }
        });
        // The radio button has its own listener with the same selection steps, so tapping it also
        // selects the choice.
        holder.choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ChoicesArrayAdapter.this.choice_index > -1){
                    ChoicesArrayAdapter.this.choicesSinglePolls.get(ChoicesArrayAdapter.this.choice_index).setIs_selected(false);
                }
                ChoicesArrayAdapter.this.choice_index = position;
                ChoicesArrayAdapter.this.choicesSinglePolls.get(position).setIs_selected(true);
                notifyDataSetChanged();
            }
        });

        // Correct choices get a highlight colour. Every other row is reset to white, so recycled
        // rows lose an old highlight.
        if(choicesSinglePolls.get(position).isIs_correct_choice())
        {
            holder.itemView.setBackgroundColor(Color.parseColor("#5C00CE6B"));
        }
        else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

        }


        // The checked state always follows the item's is_selected flag, which the click handlers
        // keep in step.
        if(choicesSinglePolls.get(position).isIs_selected()){
            holder.choice.setChecked(true);
        }
        else
        {
            holder.choice.setChecked(false);
        }
        if(hasImage){
            // If the image value is the literal text "null", the image card is hidden; any other
            // value is loaded with Glide.
            if(choicesSinglePolls.get(position).getImage().equals("null"))
            {
                holder.image_card_view1.setVisibility(View.GONE);
            }
            else{
                holder.image_card_view1.setVisibility(View.VISIBLE);
                Glide.with(context).load(choicesSinglePolls.get(position).getImage()).into(holder.choice_image);
            }

        }
        else
        {
            // Without images the whole image container is hidden.
            holder.relative_card.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return choicesSinglePolls.size();
    }




    public class ViewHolder extends RecyclerView.ViewHolder{
        RadioButton choice;
        TextView choice_title;
        ImageView choice_image;
        CardView image_card_view1;
        RelativeLayout relative_card;

        public ViewHolder(View itemView){
            super(itemView);
            choice = itemView.findViewById(R.id.choice);
            choice_title = itemView.findViewById(R.id.choice_title);
            choice_image = itemView.findViewById(R.id.choice_image);
            image_card_view1 = itemView.findViewById(R.id.image_card_view1);
            relative_card = itemView.findViewById(R.id.relative_card);
            // The radio button is disabled only in holders created after hasEnded was set; it does
            // not follow later changes to the flag.
            if(hasEnded)
            {
                choice.setEnabled(false);
            }
        }
    }
}
