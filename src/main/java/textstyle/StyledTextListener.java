package textstyle;

import com.dorvovik.dorvovik.video_edit.EditImagePage;
import com.dorvovik.dorvovik.video_edit.TextEditorDialog;

import ja.burhanrashid52.photoeditor.TextStyleBuilder;

/**
 * Result of the text editor opened from the Text tool: the text is added to the editor's layer
 * in its colour on its background colour, and the layer counts as drawn on.
 */
public class StyledTextListener implements TextEditorDialog.Listener {

    public final EditImagePage page;

    public StyledTextListener(EditImagePage page) {
        this.page = page;
    }

    @Override
    public void onDone(String originalText, String inputText, int colorCode, int backgroundColor) {
        TextStyleBuilder style = new TextStyleBuilder();
        style.withTextColor(colorCode);
        style.withBackgroundColor(backgroundColor);
        page.photoEditor.addText(inputText, style);
        page.hasDrawing = true;
    }
}
