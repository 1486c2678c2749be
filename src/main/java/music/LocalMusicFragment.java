/*
 * Fills one shared track list and shows it through the library tab's adapter, so both tabs draw
 * rows the same way. onCreateView binds the views and the adapter, then either loads at once when
 * the audio permission is held or asks for it. The answer comes back to
 * onRequestPermissionsResult, which loads or shows the empty text. loadTracks rebuilds the list
 * from a MediaStore query and then refreshes the adapter, so it needs adapter and emptyText set by
 * onCreateView first.
 */
package music;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.add_music.MusicLibraryFragment;

import java.util.ArrayList;

import models.MusicItem;

/**
 * The "Local" tab of the music picker: the music on the device (MediaStore audio marked as
 * music), newest first. Tapping a track selects it (again: unselects) and tells the host, with
 * the file's path as the item's path. The list needs the audio read permission, which is asked
 * for when missing.
 */
public class LocalMusicFragment extends Fragment {

    /**
     * Set as each loaded track's type and handed to the host with a selection, marking the track
     * as coming from the device.
     */
    public static final String TYPE = "local";
    public static final int PERMISSION_REQUEST = 4101;

    /**
     * The adapter gets this same list object; loadTracks refills it in place, so each refill ends
     * with a notify.
     */
    public final ArrayList<MusicItem> tracks = new ArrayList<>();
    public MusicLibraryFragment.MusicAdapter adapter;
    public TextView emptyText;
    public View progressView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView musicList = view.findViewById(R.id.rv_music);
        emptyText = view.findViewById(R.id.tv_empty);
        progressView = view.findViewById(R.id.progress_bar);
        // The query in loadTracks runs on the calling thread, so this tab keeps the spinner
        // hidden.
        progressView.setVisibility(View.GONE);
        musicList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // A null item is forwarded with a null type instead of "local"; if the host activity does
        // not implement the listener, nothing happens.
        adapter = new MusicLibraryFragment.MusicAdapter(tracks, item -> {
            if (getActivity() instanceof MusicLibraryFragment.MusicSelectionListener) {
                ((MusicLibraryFragment.MusicSelectionListener) getActivity()).onMusicSelected(item, item == null ? null : TYPE);
            }
        });
        musicList.setAdapter(adapter);
        if (hasPermission()) {
            loadTracks();
        } else {
            requestPermissions(new String[]{permission()}, PERMISSION_REQUEST);
        }
        return view;
    }

    /**
     * From API 33, audio files need READ_MEDIA_AUDIO; older versions use the general external
     * storage read permission.
     */
    public static String permission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), permission()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isAdded guards requireContext in loadTracks, which throws once the fragment is detached;
        // a denial, or an empty result when the dialog is dismissed, shows the empty text instead.
        if (requestCode == PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAdded()) {
            loadTracks();
        } else if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void loadTracks() {
        // Cleared first, so a second load does not duplicate rows.
        tracks.clear();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA
        };
        // Columns come back in projection order, so indices 0 to 3 below are id, title, artist and
        // file path; the selection keeps only files MediaStore flags as music, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicItem item = new MusicItem();
                    item.musicId = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.authorName = cursor.getString(2);
                    item.path = cursor.getString(3);
                    item.imageUrl = "";
                    item.type = TYPE;
                    tracks.add(item);
                }
            }
        } catch (SecurityException e) {
            // Rows read before the exception stay in the list, and the count below decides whether
            // the empty text shows.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
