package utils;

/**
 * The hosts of the app's shared links. Links to a campaign, a video or a topic come as
 * https://<host>/campaign/<hash>, /video_bytes/<title>/<id> or /topic/<id>/...; the screens that
 * open such links cut the id out after the prefix.
 */
public class LinkConstants {

    public static final LinkConstants INSTANCE = new LinkConstants();

    public final String webHost = "https://www.shortvideo.example/";
    public final String liveHost = "https://www.livestream.example/";
    public final String oneLinkHost = "https://livestream.onelink.example/";

    private LinkConstants() {
    }
}
