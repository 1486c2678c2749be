/*
 * Turns a tap on the campaign page into one of two actions, chosen by the number given at
 * construction. Share builds a plain-text message from the page's current campaign and hands it to
 * the system chooser.
 */
package actions;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.discover.CampaignPage;

import models.Campaign;

/**
 * CampaignPage's buttons by number: 0 the back arrow (goes back), 1 share (offers the campaign's
 * title, hashtag and link to the apps that can send text).
 */
public class ActionClickListener implements View.OnClickListener {

    private final CampaignPage page;
    private final int action;

    public ActionClickListener(CampaignPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Any action number other than 0 or 1 matches no case, so the tap does nothing.
        switch (action) {
            case 0:
                page.onBackPressed();
                break;
            case 1:
                Campaign campaign = page.campaign;
                if (campaign == null) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                if (campaign.title != null) text.append(campaign.title);
                if (campaign.hashtag != null && !campaign.hashtag.isEmpty()) text.append(" #").append(campaign.hashtag);
                if (campaign.shareUrl != null && !campaign.shareUrl.isEmpty()) text.append("\n").append(campaign.shareUrl);
                // trim drops the space or newline left at the start when a part is missing, e.g. a
                // null title with hashtag "tag" gives " #tag", which is sent as "#tag".
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString().trim());
                page.startActivity(Intent.createChooser(send, "Share campaign"));
                break;
        }
    }
}
