/*
 * Pairs a Challenge with its list of Topic videos. Both are set through the constructor and can be
 * replaced later by the setters.
 */
package com.dorvovik.dorvovik.data;

import java.util.ArrayList;

public class ChallengeWithVideoBytes {
    private Challenge challenge;
    private ArrayList<Topic> video_bytes;

    public ChallengeWithVideoBytes(Challenge challenge, ArrayList<Topic> video_bytes) {
        this.challenge = challenge;
        this.video_bytes = video_bytes;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public ArrayList<Topic> getVideo_bytes() {
        return video_bytes;
    }

    public void setVideo_bytes(ArrayList<Topic> video_bytes) {
        this.video_bytes = video_bytes;
    }
}
