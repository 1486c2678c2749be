package audiocrop;

/**
 * Playback of the crop screen's track: whether it is playing and the range (in ms) it plays,
 * which is the range chosen on the waveform.
 */
public class PlaybackState {

    public final long durationMs;
    public boolean playing;
    public int playStartMs;
    public int playEndMs;

    public PlaybackState(long durationMs) {
        this.durationMs = durationMs;
        this.playStartMs = 0;
        this.playEndMs = (int) durationMs;
    }

    /** The range to play; an empty or reversed range means the whole track. */
    public void setRange(int startMs, int endMs) {
        if (endMs <= startMs) {
            playStartMs = 0;
            playEndMs = (int) durationMs;
        } else {
            playStartMs = startMs;
            playEndMs = endMs;
        }
    }
}
