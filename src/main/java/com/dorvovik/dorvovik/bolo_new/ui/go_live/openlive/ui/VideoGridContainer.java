/*
 * Arranges up to four live-video tiles in a grid inside a RelativeLayout, one tile per uid.
 * addUserVideoSurface and removeUserVideoSurface update two shared structures: mUidList holds the
 * slot order and mUserViewList maps uid to tile. Both methods then drop every child and rebuild
 * the grid. For that rebuild, getGridParams or doGetParams computes the layout rules and
 * layoutVideoViews adds the tiles in mUidList order. The mute and pause lists decide the centred
 * status text on each tile. As a Runnable posted on a main-looper Handler, the container also
 * refreshes each tile's bottom stats text every two seconds while the StatsManager is enabled.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;

import config.AppConstants;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import androidx.core.content.res.ResourcesCompat;

import stats.LocalStreamStats;
import stats.RemoteStreamStats;
import stats.StatsManager;
import stats.StreamStats;

public class VideoGridContainer extends RelativeLayout implements Runnable {
    /**
     * Static, so the value is shared by every instance; applyLayoutMode switches it between 5 and
     * 20 for all containers at once.
     */
    public static int gridMargin = 20;
    public StatsManager statsManager;

    public VideoGridContainer(Context context) {
        super(context);
        initView();
    }

    public VideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public VideoGridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * mLayoutId is the uid whose tile is treated as the host tile: it is placed first and is drawn
     * without the rounded inset background.
     */
    public void addUserVideoSurface(int uid, SurfaceView surface, boolean isLocal, int mLayoutId) {
        setBackgroundResource(R.color.live_background);
        if (surface == null) {
            return;
        }

        Timber.tag("VideoGridContainer").d("addUserVideoSurface1 uid= " + uid + " || isLocal= " + isLocal);
        Timber.tag("VideoGridContainer").d("addUserVideoSurface2 mUidList= " + mUidList + " || mUserViewList= " + mUserViewList);

        // 1. Add user in uid list if not present
        int removedIndex = -1;
        int id = uid;
        // For a local surface, any entry keyed 0 is dropped first. When four uids are already
        // listed, the first slot is also evicted so the local tile always gets a place.
        if (isLocal) {
            if (mUidList.contains(0)) {
                mUidList.remove((Integer) 0);
                mUserViewList.remove(0);
            }

            if (mUidList.size() == 4) {
                mUidList.remove(0);
                mUserViewList.remove(0);
            }
            id = 0;
        } else {
            // A remote uid that is already shown is removed and its old slot is remembered, so
            // re-adding it keeps its position. Its muted and paused flags are reset as well.
            if (mUidList.contains(id)) {
                removedIndex = mUidList.indexOf(uid);
                mUidList.remove((Integer) uid);
                mUserViewList.remove(uid);
            }
            if (mutedList.contains(id)) {
                mutedList.remove((Integer) id);
            }
            if (pausedList.contains(id)) {
                pausedList.remove((Integer) id);
            }
            // An id of -1 means no view is built for this uid because four tiles are already
            // listed. The uid is then left out of mUidList below.
            if (mUidList.size() < 4) {
                id = uid;
            } else {
                id = -1;
            }
        }

        Timber.tag("VideoGridContainer").d("addUserVideoSurface3 mUidList= " + mUidList + " || mUserViewList= " + mUserViewList);

        // 2. Get the insertion index from uid list
        Timber.tag("VideoGridContainer").d("addUserVideoSurface4 id= %s", id);
        // Slot choice: the host goes to the front, a re-added uid returns to its old index, and
        // any other uid is appended. Example: with mUidList [5,7] and host 5, re-adding 7 gives
        // removedIndex 1; removal leaves [5], and reinsertion gives [5,7] again.
        if (id == mLayoutId) {
            mUidList.add(0, uid);
        } else if (removedIndex != -1) {
            mUidList.add(removedIndex, uid);
        } else if (id != -1) {
            mUidList.add(uid);
        }
        Timber.tag("VideoGridContainer").d("addUserVideoSurface5 mUidList= " + mUidList + " || mUserViewList= " + mUserViewList);
        if (id != -1) {
            // 3. Create VideoView
            SparseArray<ViewGroup> users = mUserViewList;
            // The tile counts as the host either by matching mLayoutId, or by being local while
            // the stored user id equals mLayoutId.
            boolean isFirst = id == mLayoutId || (id == 0 && prefs.UserPreferences.getUserId(getContext()).equals(String.valueOf(mLayoutId)));

            Timber.tag("VideoGridContainer").d("layout background createVideoView " + isFirst);
            if (!isFirst) {
                surface.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_inside_rounded, getContext().getTheme()));
            }
            RelativeLayout videoLayout = new RelativeLayout(getContext());
            // The tile's id is derived from the surface hash; doGetParams uses these ids as
            // anchors for its BELOW, RIGHT_OF and ALIGN_TOP rules.
            videoLayout.setId(surface.hashCode());
            videoLayout.addView(surface, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView statView = new TextView(getContext());
            // The stats label takes the tile's hash as its id; run() finds it again through
            // layout.hashCode().
            statView.setId(videoLayout.hashCode());
            RelativeLayout.LayoutParams statsLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            statsLayoutParams.bottomMargin = statMarginBottom;
            statsLayoutParams.leftMargin = 34;
            statView.setTextColor(Color.WHITE);
            statView.setTextSize(10);
            videoLayout.addView(statView, statsLayoutParams);

            TextView statusView = new TextView(getContext());
            // The status label uses the fixed id 1, which showStatus looks up inside each tile.
            statusView.setId(1);
            RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            statusView.setTextColor(Color.WHITE);
            statusView.setTextSize(22);
            statusView.setVisibility(View.GONE);
            statusView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            videoLayout.addView(statusView, statusLayoutParams);

            users.append(uid, videoLayout);

            if (statsManager != null) {
                // Check if user stats present already
                if (!statsManager.streamUids.contains(uid) || !statsManager.statsData.containsKey(uid)) {
                    StreamStats streamStats = isLocal ? new LocalStreamStats() : new RemoteStreamStats();
                    // Masking widens the int as an unsigned 32-bit value, e.g. uid -1 becomes
                    // 4294967295.
                    streamStats.uid = (uid & 0xFFFFFFFFL);

                    // Put the UID and its associated stats object in separate collections within the stats manager
                    if (isLocal) {
                        statsManager.streamUids.add(0, uid);
                    } else {
                        statsManager.streamUids.add(uid);
                    }
                    statsManager.statsData.put(uid, streamStats);
                }

                // Schedule stats update for the current stats container
                if (statsManager.enabled) {
                    // Removing before posting keeps at most one pending refresh, and the first
                    // refresh comes two seconds after the latest add.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 2000L);
                }
            }

            Timber.tag("VideoGridContainer").d("addUserVideoSurface6 mUidList= " + mUidList + " || mUserViewList= " + mUserViewList);
            // The whole grid is rebuilt, because the size and anchors of every tile depend on how
            // many tiles there are.
            removeAllViews();
            int count = mUidList.size();


            RelativeLayout.LayoutParams[] params = getGridParams(count);

            layoutVideoViews(count, mLayoutId, params);
        }
    }

    /**
     * When isLocal is set but no entry keyed 0 exists, the uid itself is removed instead. Muted,
     * paused and stats records for the uid are cleared in either case.
     */
    public void removeUserVideoSurface(int uid, boolean isLocal, int mLayoutId) {
        if (isLocal && mUidList.contains(0)) {
            mUidList.remove((Integer) 0);
            mUserViewList.remove(0);
        } else {
            if (mUidList.contains(uid)) {
                mUidList.remove((Integer) uid);
                mUserViewList.remove(uid);
            }
        }
        if (mutedList.contains(uid)) {
            mutedList.remove((Integer) uid);
        }
        if (pausedList.contains(uid)) {
            pausedList.remove((Integer) uid);
        }
        // Remove the reference of stats data
        if (statsManager != null) {
            List<Integer> uidList = statsManager.streamUids;
            // Stats are dropped only when the uid appears in both streamUids and statsData.
            if (uidList != null && uidList.contains(uid) && statsManager.statsData.containsKey(uid)) {
                uidList.remove((Integer) uid);
                statsManager.statsData.remove(uid);
            }
        }

        removeAllViews();

        int count = mUidList.size();

        RelativeLayout.LayoutParams[] params = getGridParams(count);
        layoutVideoViews(count, mLayoutId, params);

        // Stop timed task when there are no VideoViews
        if (getChildCount() == 0) {
            handler.removeCallbacks(this);
        }
    }

    // Adds the video views in uid order and sets the background of the host's view
    public final void layoutVideoViews(int count, int mLayoutId, RelativeLayout.LayoutParams[] params) {
        for (int i = 0; i < count; i++) {
            ViewGroup view = mUserViewList.get(mUidList.get(i));
            if (view != null) {
                addView(view, params[i]);
                view.requestLayout();

                Timber.tag("VideoGridContainer").d("layout background layout " + mUidList.get(i) + " " + mLayoutId + " " + (mUidList.get(i) == mLayoutId));
                // For the host entry, the background of child 0 is set: none when a single tile
                // fills the container, and the rounded inset when two or more tiles share it.
                // Child 0 is the host when the host sits first in mUidList, as addUserVideoSurface
                // arranges.
                if (mUidList.get(i) == mLayoutId || (mUidList.get(i) == 0 && prefs.UserPreferences.getUserId(getContext()).equals(String.valueOf(mLayoutId)))) {
                    Timber.tag("VideoGridContainer").d("layout background layout - hi");
                    try {
                        if (count == 1) {
                            Timber.tag("VideoGridContainer").d("layout background1");
                            setFirstVideoBackground(null);
                        } else if (count >= 2) {
                            Timber.tag("VideoGridContainer").d("layout background2");
                            setFirstVideoBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_inside_rounded, getContext().getTheme()));
                        }
                    } catch (Exception e) {
                        Timber.tag("VideoGridContainer").e("layout %s", e.toString());
                    }

                }
            }
        }
    }

    /**
     * Assumes child 0 is a tile built by addUserVideoSurface, whose first child is the
     * SurfaceView. The reference check skips setBackground when the same drawable object is
     * already set.
     */
    public final void setFirstVideoBackground(Drawable background) {
        RelativeLayout view = (RelativeLayout) getChildAt(0);
        SurfaceView surfaceView = (SurfaceView) view.getChildAt(0);
        if (surfaceView.getBackground() != background) {
            surfaceView.setBackground(background);
        }
    }

    /**
     * The mute list holds each uid at most once. The label is then refreshed to match.
     */
    public void setAudioStatus(int uid, boolean muted) {
        if (muted && !mutedList.contains(uid)) {
            mutedList.add(uid);
        } else if (!muted && mutedList.contains(uid)) {
            mutedList.remove((Integer) uid);
        }
        showStatus(uid);
    }

    /**
     * Paused uids are those whose video is disabled; the list holds each uid at most once.
     */
    public void setVideoStatus(int uid, boolean enabled) {
        if (!enabled && !pausedList.contains(uid)) {
            pausedList.add(uid);
        } else if (enabled && pausedList.contains(uid)) {
            pausedList.remove((Integer) uid);
        }
        showStatus(uid);
    }

    public final void showStatus(int uid) {
        int count = getChildCount();
        Timber.tag("VideoGridContainer").d("showStatus " + uid + " " + 1 + " " + count + " " + mUidList.size());
        for (int i = 0; i < count; i++) {
            // Finds the child whose slot in mUidList holds this uid; only the first match is
            // updated.
            if (mUidList.size() <= i || mUidList.get(i) != uid) {
                continue;
            }

            RelativeLayout videoLayout = (RelativeLayout) getChildAt(i);
            TextView statusView = (TextView) videoLayout.findViewById(1);
            Timber.tag("VideoGridContainer").d("showStatus text: " + statusView);
            String status;
            if (statusView != null) {
                // Paused takes priority over muted: a uid that is both shows "Video Paused". With
                // neither flag, the label is hidden.
                if (pausedList.contains(uid)) {
                    status = "Video Paused";
                } else if (mutedList.contains(uid)) {
                    status = "Audio Muted";
                } else {
                    statusView.setVisibility(View.GONE);
                    break;
                }

                statusView.setText(status);
                setStatusBackground(statusView);
            }

            break;
        }
    }

    public final void setStatusBackground(TextView statusView) {
        // In a grid of several tiles the label gets the rounded grey inset; a lone full-size tile
        // gets a flat translucent grey fill.
        if (mUidList != null && mUidList.size() > 1) {
            statusView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_inside_rounded_grey, getContext().getTheme()));
        } else {
            statusView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.light_transparent_grey, getContext().getTheme()));
        }
        statusView.setVisibility(View.VISIBLE);
    }

    public final void initView() {
        setBackgroundResource(R.drawable.live_room_bg);
        statMarginBottom = getResources().getDimensionPixelSize(R.dimen.live_stat_margin_bottom);

        // Setup timed task for stats update
        handler = new Handler(getContext().getMainLooper());
    }

    /**
     * The grid size comes from AppConstants.videoWidth and videoHeight rather than from this
     * view's measured size.
     */
    public final RelativeLayout.LayoutParams[] getGridParams(int count) {
        int width = AppConstants.videoWidth;
        int height = AppConstants.videoHeight;
        Timber.tag("VideoGridContainer").d("video getParams %s %s", width, height);

        return doGetParams(count, width, height);
    }

    /**
     * Builds the rules step by step: each new index changes the params of earlier tiles, so the
     * loop order matters. Only indexes 0 to 3 receive params. The rules read the ids of the tiles
     * for the first three uids, so those tiles must already be in mUserViewList.
     */
    public final RelativeLayout.LayoutParams[] doGetParams(int count, int width, int height) {
        RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[count];
        for (int i = 0; i < count; i++) {
            // With one tile, it takes the full width and height at the top left, with no margins.
            if (i == 0) {
                params[0] = new RelativeLayout.LayoutParams(width, height);
                params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else if (i == 1) {
                // With two tiles, they are stacked. Example with width 1080, height 1920 and
                // margin 20: tile 0 is 1080x940 with margins all round, and tile 1 is 1080x960
                // below it.
                params[1] = new RelativeLayout.LayoutParams(width, height / 2);
                params[0].height = params[1].height - gridMargin;
                params[1].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(0)).getId());
                params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                params[0].setMargins(gridMargin, gridMargin, gridMargin, gridMargin);
                params[1].setMargins(gridMargin, 0, gridMargin, gridMargin);
            } else if (i == 2) {
                // With three tiles, tile 0 stays full width on top, and the bottom half splits.
                // Using the same numbers, tile 1 narrows to 520 and tile 2 (540x960) sits to its
                // right, aligned to its top.
                params[i] = new RelativeLayout.LayoutParams(width / 2, height / 2);
                params[i - 1].width = params[i].width - gridMargin;
                params[i].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(i - 1)).getId());
                params[i].addRule(RelativeLayout.ALIGN_TOP, mUserViewList.get(mUidList.get(i - 1)).getId());

                params[2].setMargins(0, 0, gridMargin, gridMargin);
            } else if (i == 3) {
                params[i] = new RelativeLayout.LayoutParams(width / 2, height / 2);
                // With four tiles, the grid becomes 2x2. Passing 0 as an anchor clears a rule, so
                // tile 1 moves from below tile 0 to its right, and tile 2 moves under tile 0 at
                // the left. Example: tiles 0 and 1 are 520x940, tile 2 is 520x960 and tile 3 is
                // 540x960.
                params[0].width = params[i].width - gridMargin;
                params[1].addRule(RelativeLayout.BELOW, 0);
                params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params[1].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(0)).getId());
                params[1].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params[2].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params[2].addRule(RelativeLayout.RIGHT_OF, 0);
                params[2].addRule(RelativeLayout.ALIGN_TOP, 0);
                params[2].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(0)).getId());
                params[3].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(1)).getId());
                params[3].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(2)).getId());

                params[1].height = params[1].height - gridMargin;
                params[1].setMargins(0, gridMargin, gridMargin, gridMargin);

                params[2].width = params[2].width - gridMargin;
                params[2].leftMargin = gridMargin;

                params[3].setMargins(0, 0, gridMargin, gridMargin);
            }
        }
        return params;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The tile map and the slot order are emptied and the refresh is cancelled, so a detached
        // container keeps no tiles and posts no more updates.
        removeAllViews();
        mUserViewList.clear();
        mUidList.clear();
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Reschedules itself only while stats are enabled. Once they are disabled, the chain stops
        // until addUserVideoSurface posts it again.
        if (statsManager != null && statsManager.enabled) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                RelativeLayout layout = (RelativeLayout) getChildAt(i);
                TextView statsView = (TextView) layout.findViewById(layout.hashCode());
                if (statsView != null) {
                    // Stats are looked up by the uid in the same slot as the child, relying on
                    // children matching mUidList order.
                    StreamStats stats = statsManager.getStreamStats(mUidList.get(i));

                    String statsInfo = (stats != null) ? stats.toString() : null;
                    if (statsInfo != null) {
                        statsView.setText(statsInfo);
                    }
                }
            }

            handler.postDelayed(this, 2000L);
        }
    }

    /**
     * Live mode sizes the grid from this view's measured size, which is 0 before the first
     * measure, and uses a 5 px margin. Otherwise the AppConstants size and a 20 px margin are
     * used.
     */
    public void applyLayoutMode(int mLayoutId, boolean isLive) {
        removeAllViews();
        RelativeLayout.LayoutParams[] params = null;
        if (isLive) {
            gridMargin = 5;
            params = doGetParams(mUidList.size(), getMeasuredWidth(), getMeasuredHeight());
        } else {
            gridMargin = 20;
            params = getGridParams(mUidList.size());
        }

        layoutVideoViews(mUidList.size(), mLayoutId, params);
    }

    public void setStatsManager(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    /**
     * Keyed by uid, this map holds the tile built for each listed uid.
     */
    public final SparseArray<ViewGroup> mUserViewList = new SparseArray<>(4);
    /**
     * Order of uids in grid slots, at most four in normal use; index 0 is the large or top-left
     * tile.
     */
    public final List<Integer> mUidList = new ArrayList<>(4);
    public final List<Integer> mutedList = new ArrayList<>();
    public final List<Integer> pausedList = new ArrayList<>();
    public int statMarginBottom;
    public Handler handler;

}
