package listeners;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.ui.block.BlockedUsersPage;

import blocking.BlockedUsersViewModel;

/**
 * On the block list it is the retry button: the progress shows and the list loads again. On the
 * other screens it is the back arrow: back, as the back key.
 */
public class BackRetryClickListener implements View.OnClickListener {

    private final Activity activity;
    private final boolean retryBlockList;

    public BackRetryClickListener(BlockedUsersPage page) {
        this.activity = page;
        this.retryBlockList = true;
    }

    public BackRetryClickListener(Activity activity) {
        this.activity = activity;
        this.retryBlockList = false;
    }

    @Override
    public void onClick(View view) {
        if (!retryBlockList) {
            activity.onBackPressed();
            return;
        }
        View progress = activity.findViewById(R.id.progress_bar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        View retry = activity.findViewById(R.id.retry);
        if (retry != null) {
            retry.setVisibility(View.GONE);
        }
        new ViewModelProvider((BlockedUsersPage) activity).get(BlockedUsersViewModel.class).refresh(true);
    }
}
