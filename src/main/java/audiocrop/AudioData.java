package audiocrop;

import java.io.IOException;

import audio.SoundFile;

/**
 * The audio track of the crop screen (AudioCropPage), decoded for its waveform and for writing
 * the chosen range: a SoundFile loaded from a path.
 */
public class AudioData extends SoundFile {

    /** Decodes the file at path, or returns null when the listener stopped the load. */
    public static AudioData create(String path, ProgressListener listener) throws IOException {
        AudioData data = new AudioData();
        return data.load(new java.io.File(path), listener) ? data : null;
    }
}
