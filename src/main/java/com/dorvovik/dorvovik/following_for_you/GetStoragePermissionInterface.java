/*
 * Callback for asking storage permission for a Topic, with a boolean flag.
 */
package com.dorvovik.dorvovik.following_for_you;

import com.dorvovik.dorvovik.data.Topic;

public interface GetStoragePermissionInterface {
    void getStoragePermission(Topic topic, boolean isFromTopic);
}
