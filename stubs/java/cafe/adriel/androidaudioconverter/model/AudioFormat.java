package cafe.adriel.androidaudioconverter.model;

/**
 * Stand-in for AndroidAudioConverter's target formats (not served), written from this app's
 * calls; the format is also the output file's extension.
 */
public enum AudioFormat {
    MP3;

    public String getFormat() {
        return name().toLowerCase();
    }
}
