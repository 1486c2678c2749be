package landing;

/**
 * Tag of an ad's call-to-action button: the button stays disabled and counts down for durationMs
 * of playback, then shows label and becomes clickable.
 */
public class AdButtonTag {

    public String label;
    public long durationMs;

    public AdButtonTag(String label, long durationMs) {
        this.label = label;
        this.durationMs = durationMs;
    }
}
