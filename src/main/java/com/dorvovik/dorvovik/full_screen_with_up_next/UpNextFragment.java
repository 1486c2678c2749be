/*
 * Shows a bottom sheet with a horizontal strip of topics through UpNextAdapter, highlighting and
 * scrolling to the playing one. The host must call setTopics, setCurrentPlaying, setActivity and
 * setVideoClickListener before the view is created, because the adapter is built from those values
 * in onCreateView. When a user drag reaches the end of the strip, a shimmer placeholder is shown
 * and the host activity is asked for more items, and isLoading blocks repeat requests until the
 * host calls setLoading(false). Tapping a card forwards its position to the VideoClickListener and
 * closes the sheet.
 */
package com.dorvovik.dorvovik.full_screen_with_up_next;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class UpNextFragment extends BottomSheetDialogFragment implements ItemClickListener {
    private static final String TAG = "UpNextFrag";
    Context context;
    RecyclerView up_next_rv;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Passed to the adapter in onCreateView; the adapter keeps this same reference, so items the
     * host appends to it show in the strip.
     */
    private ArrayList<Topic> topics;
    /**
     * Copied into the adapter only in onCreateView, so changing it after the view exists does not
     * move the highlight.
     */
    private int currentPlaying = 0;
    private VideoClickListener videoClickListener;
    UpNextAdapter upNextAdapter;
    /**
     * Set by a user drag and cleared once the end is reached, so scroll events from layout alone
     * do not start a fetch.
     */
    private boolean isScrolling = false;
    /**
     * Set true here when a fetch starts and cleared by the host through setLoading(false), so only
     * one request is pending at a time.
     */
    private boolean isLoading = false;

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCurrentPlaying(int currentPlaying) {
        this.currentPlaying = currentPlaying;
    }

    /**
     * Called by the host when a fetch finishes; before onCreateView the shimmer view is still
     * null, and the resulting exception is caught and printed.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if(!isLoading){
            try {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_TITLE, R.style.SheetDialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme is already in place when the dialog is built from it.
        setStyle(STYLE_NO_TITLE, R.style.SheetDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_next, container, false);
        context = inflater.getContext();
        up_next_rv = view.findViewById(R.id.up_next_rv);
        shimmerFrameLayout = view.findViewById(R.id.shimmer);
        // Horizontal and not reversed, so position 0 sits at the start edge.
        up_next_rv.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        upNextAdapter = new UpNextAdapter(topics, context);
        upNextAdapter.setItemClickListener(this);
        upNextAdapter.setCurrentPlaying(currentPlaying);
        up_next_rv.setAdapter(upNextAdapter);
        // Brings the playing card into view when the sheet opens.
        up_next_rv.smoothScrollToPosition(currentPlaying);
        up_next_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This constant has the same value as RecyclerView's dragging state, so only a
                // finger drag sets isScrolling.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) up_next_rv.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Reached the end of the list: show the placeholder and ask the host activity for more videos
                if(isScrolling && ((visibleItemCount+pastVisibleItems) == totalItemCount)){
                    isScrolling = false;
                    if(!UpNextFragment.this.isLoading){
                        UpNextFragment.this.isLoading = true;
                        try {
                            // Only these two host types are asked for more items; for any other
                            // activity isLoading still becomes true and stays so until
                            // setLoading(false) is called.
                            if(activity instanceof LandingActivity){
                                shimmerFrameLayout.setVisibility(View.VISIBLE);
                                // Placeholder sized like a card: 30% of the screen width and 1.4
                                // times as tall.
                                int width = Constants.SCREEN_WIDTH*30/100;
                                shimmerFrameLayout.getLayoutParams().width = width;
                                shimmerFrameLayout.getLayoutParams().height = (int) (width*1.4);
                                shimmerFrameLayout.startShimmer();
                                ((LandingActivity)activity).fetchVideoBytes();
                            }
                            else if(activity instanceof ForYouActivity) {
                                shimmerFrameLayout.setVisibility(View.VISIBLE);
                                int width = Constants.SCREEN_WIDTH*30/100;
                                shimmerFrameLayout.getLayoutParams().width = width;
                                shimmerFrameLayout.getLayoutParams().height = (int) (width*1.4);
                                shimmerFrameLayout.startShimmer();
                                ((ForYouActivity) activity).fetchVideo();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return view;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public void onItemClick(int position) {
        if(videoClickListener != null){
            videoClickListener.onVideoClick(position);
            dismiss();
        }
    }

    /**
     * Receives the adapter position of the tapped card, which indexes the same topic list the host
     * passed in through setTopics.
     */
    public interface VideoClickListener{
        void onVideoClick(int position);
    }
}
