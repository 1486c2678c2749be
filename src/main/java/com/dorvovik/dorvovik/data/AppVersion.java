/*
 * Serializable holder for app version details: the current version, a version to be pushed, a
 * title for the changes and a hard-push flag. It only stores values and applies no rules of its
 * own. Serializable lets it be written out as a whole.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class AppVersion implements Serializable {
    private String
            app_version,
            version_to_be_pushed,
            changes_title;
    private boolean is_hard_push;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getVersion_to_be_pushed() {
        return version_to_be_pushed;
    }

    public void setVersion_to_be_pushed(String version_to_be_pushed) {
        this.version_to_be_pushed = version_to_be_pushed;
    }

    public String getChanges_title() {
        return changes_title;
    }

    public void setChanges_title(String changes_title) {
        this.changes_title = changes_title;
    }

    /**
     * Boxes the primitive field into a Boolean, so the result is never null and is false until the
     * setter is called.
     */
    public Boolean getIs_hard_push() {
        return is_hard_push;
    }

    public void setIs_hard_push(boolean is_hard_push) {
        this.is_hard_push = is_hard_push;
    }
}
