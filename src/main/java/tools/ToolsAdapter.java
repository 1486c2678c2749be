package tools;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.add_music.ChooseMusicWithTab;
import com.dorvovik.dorvovik.video_edit.EditImagePage;
import com.dorvovik.dorvovik.video_edit.EmojiPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The video editor's tool row: Text (opens the text editor for text on a dark background),
 * Emoji (opens the emoji sheet), Filter (shows or hides the filter row) and, when the recording
 * has no music yet, Music (opens the music picker for the recorded video, request code 10; the
 * chosen track comes back to the editor's onActivityResult).
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    /** What the tools ask the editor screen to do. */
    public interface Listener {
        void showTextEditorWithBackground(View rootView, String text, int textColor, int backgroundColor);

        void toggleFilterView();
    }

    public static final String TOOL_TEXT = "Text";
    public static final String TOOL_EMOJI = "Emoji";
    public static final String TOOL_FILTER = "Filter";
    public static final String TOOL_MUSIC = "Music";

    /** Request code of the music picker, as the editor's onActivityResult expects it. */
    public static final int MUSIC_REQUEST = 10;
    /** Background of text added with the Text tool: black at 60 %. */
    public static final int TEXT_BACKGROUND = 0x99000000;

    public final EditImagePage page;
    public final Listener listener;
    public final List<String> tools = new ArrayList<>();

    public ToolsAdapter(EditImagePage page, boolean showMusic) {
        this.page = page;
        this.listener = page;
        tools.add(TOOL_TEXT);
        tools.add(TOOL_EMOJI);
        tools.add(TOOL_FILTER);
        if (showMusic) {
            tools.add(TOOL_MUSIC);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String tool = tools.get(position);
        holder.name.setText(tool);
        holder.icon.setImageResource(iconOf(tool));
        holder.itemView.setOnClickListener(v -> onToolSelected(tool));
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public static int iconOf(String tool) {
        switch (tool) {
            case TOOL_EMOJI:
                return R.drawable.ic_tool_emoji;
            case TOOL_FILTER:
                return R.drawable.ic_tool_filter;
            case TOOL_MUSIC:
                return R.drawable.ic_tool_music;
            case TOOL_TEXT:
            default:
                return R.drawable.ic_tool_text;
        }
    }

    public void onToolSelected(String tool) {
        switch (tool) {
            case TOOL_TEXT:
                listener.showTextEditorWithBackground(page.rootView, "", Color.WHITE, TEXT_BACKGROUND);
                break;
            case TOOL_EMOJI:
                if (page.constraintTools != null && !page.constraintTools.isAdded()) {
                    page.constraintTools.show(page.getSupportFragmentManager(), EmojiPanel.TAG);
                }
                break;
            case TOOL_FILTER:
                listener.toggleFilterView();
                break;
            case TOOL_MUSIC: {
                Intent intent = new Intent(page, ChooseMusicWithTab.class);
                if (page.launchIntent != null && page.launchIntent.hasExtra("filename")) {
                    intent.putExtra("filename", page.launchIntent.getStringExtra("filename"));
                }
                page.startActivityForResult(intent, MUSIC_REQUEST);
                break;
            }
            default:
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            name = itemView.findViewById(R.id.txtTool);
        }
    }
}
