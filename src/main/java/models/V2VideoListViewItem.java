package models;

import org.json.JSONObject;

import core.VideoByte;

/**
 * One row of the own-profile video list. comingFrom is the video's storage URL: videos kept on the
 * storage host are streamed straight from videoUrl, others may come from the cache.
 */
public class V2VideoListViewItem extends VideoByte {

    public String comingFrom = "";

    public static V2VideoListViewItem fromJson(JSONObject object) {
        V2VideoListViewItem item = new V2VideoListViewItem();
        item.fill(object);
        item.comingFrom = item.storageUrl;
        return item;
    }
}
