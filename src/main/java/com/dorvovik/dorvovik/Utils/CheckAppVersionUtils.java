/*
 * Decides from a cached version record whether to prompt for an update, and shows the prompt
 * dialog. checkAppVersion parses the JSON stored under "app_version" with Gson and calls
 * alertDialogForUpdate unless either version field matches the literal. alertDialogForUpdate
 * throttles soft pushes by a stored timestamp, then builds the dialog once into update_dialog and
 * on later calls only shows it again.
 */
package com.dorvovik.dorvovik.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.AppVersion;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.util.Calendar;
import java.util.Date;

public class CheckAppVersionUtils {
    /**
     * Kept across calls so the dialog is built only once; its title and hard-push settings come
     * from that first build.
     */
    public Dialog update_dialog;

    private AppVersion appVersion;

    public void checkAppVersion(Context context) {
        Paper.init(context);
        String version = Paper.book().read("app_version");
        if (version != null && !version.isEmpty()) {
            Gson gson = new Gson();
            appVersion = gson.fromJson(version, AppVersion.class);
            // The prompt appears only when neither app_version nor version_to_be_pushed equals
            // "3.1.7"; a missing or empty record shows nothing.
            if (!appVersion.getApp_version().equals("3.1.7") && !appVersion.getVersion_to_be_pushed().equals("3.1.7"))
                alertDialogForUpdate(appVersion.getIs_hard_push(), appVersion.getChanges_title(), context);
        }
    }

    private void alertDialogForUpdate(Boolean is_hard_push, String title, Context context) {
        Paper.init(context);
        // Soft pushes are throttled: the prompt is skipped unless
        // DorvoVikUtils.isUpdateDialogPastOneDay accepts the time since the last prompt. An
        // unparsable stored time counts as no record. Hard pushes skip this check and leave the
        // timestamp untouched.
        if (!is_hard_push) {
            Date currentTime = Calendar.getInstance().getTime();
            String last_time = Paper.book().read("last_update_time");
            if (last_time != null && !last_time.isEmpty()) {
                try {
                    long last_update_time = Long.parseLong(last_time);
                    long timeDiff = currentTime.getTime() - last_update_time;
                    if (DorvoVikUtils.isUpdateDialogPastOneDay(timeDiff)) {

                    } else return;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Stores the current time in milliseconds as a string. This is reached when no earlier
            // time exists, when the stored time cannot be parsed, or when the one-day check
            // passed.
            Paper.book().write("last_update_time", String.valueOf(currentTime.getTime()));
        }
        try {
            if (update_dialog != null) {
                if (!update_dialog.isShowing())
                    update_dialog.show();
            } else {
                update_dialog = new Dialog(context);
                update_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                update_dialog.setContentView(R.layout.dialog_update);
                ImageView logo = update_dialog.findViewById(R.id.logo);
                // The logo is set to the white drawable only when dark mode is on; isDarkMode also
                // stores "yes" if nothing was set.
                if (CacheUtils.isDarkMode(context)) {
                    logo.setImageDrawable(context.getResources().getDrawable(R.drawable.dorvovik_logo_new_white));
                }
                TextView title_text = update_dialog.findViewById(R.id.title);
                TextView message = update_dialog.findViewById(R.id.update_body);
                Button up_now = update_dialog.findViewById(R.id.update_now);
                Button up_later = update_dialog.findViewById(R.id.update_later);
                title_text.setText(title);
                message.setText("We have made your experience better in new version, you would surely like it.");
                up_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the app's Play Store page through ACTION_VIEW; the dialog is not
                        // dismissed.
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik")));
                    }
                });

                up_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        update_dialog.dismiss();
                    }
                });
                up_later.setPaintFlags(up_later.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // A hard push makes the dialog uncancelable and hides the later button, so
                // updating is the only action left.
                if (is_hard_push) {
                    update_dialog.setCancelable(false);
                    up_later.setVisibility(View.GONE);
                } else {
                    update_dialog.setCancelable(true);
                }
                update_dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
