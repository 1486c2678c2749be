package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RechargeOffersResponse;
import com.dorvovik.dorvovik.bolo_new.ui.block.BlockedUsersPage;
import com.dorvovik.dorvovik.bolo_new.ui.brand_partnership.AllRedemptionsActivity;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.SelectImageGalleryPage;
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage;
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity;

import java.util.List;

import brandpartnership.RedemptionsAdapter;
import kotlinx.android.synthetic.main.activity_interest_new.ActivityInterestNewKt;

/**
 * Hands a result to the screen that made it, as that screen needs it:
 * <ul>
 * <li>own-profile page (error of its video list request): the loader stops and, with no video
 * shown, the error view shows;</li>
 * <li>block list (the unblock result): a toast tells the outcome and the chosen user is
 * forgotten;</li>
 * <li>interest picker (the interests): loading shows the progress, the list hides it and goes to the
 * adapter and the selection count is updated, an error shows the page's error;</li>
 * <li>redemptions (the redemptions loaded so far): the list goes to the page's adapter, the progress
 * shows while loading;</li>
 * <li>recharge (the offers): the balances become the page's selection, handed to its tabs;</li>
 * <li>gallery picker (the picked image): the image's Uri is returned to the caller as the result
 * data, and the page closes; backing out closes it with no result.</li>
 * </ul>
 * Loads report resource.Resource or wallet.Resource states; both are read.
 */
public class PageResultObserver<T> implements Response.ErrorListener, Observer<T>, ActivityResultCallback<T> {

    private CurrentUserProfilePage profilePage;
    private BlockedUsersPage blockedUsersPage;
    private InterestPage interestPage;
    private AllRedemptionsActivity redemptionsPage;
    private MakePurchaseActivity purchasePage;
    private SelectImageGalleryPage galleryPage;

    public PageResultObserver(CurrentUserProfilePage page) {
        this.profilePage = page;
    }

    public PageResultObserver(BlockedUsersPage page) {
        this.blockedUsersPage = page;
    }

    public PageResultObserver(InterestPage page) {
        this.interestPage = page;
    }

    public PageResultObserver(AllRedemptionsActivity page) {
        this.redemptionsPage = page;
    }

    public PageResultObserver(MakePurchaseActivity page) {
        this.purchasePage = page;
    }

    public PageResultObserver(SelectImageGalleryPage page) {
        this.galleryPage = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.showVolleyError(error);
        if (profilePage == null) {
            return;
        }
        profilePage.loading = false;
        profilePage.loadingGif.setVisibility(View.GONE);
        if (profilePage.videoAdapter != null) {
            profilePage.videoAdapter.removeLoadingRow();
        }
        if (profilePage.videoItems == null || profilePage.videoItems.isEmpty()) {
            profilePage.errorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(T result) {
        if (galleryPage == null) {
            return;
        }
        if (result instanceof Uri) {
            galleryPage.setResult(Activity.RESULT_OK, new Intent().setData((Uri) result));
        }
        galleryPage.finish();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onChanged(T value) {
        String status = statusOf(value);
        Object data = dataOf(value);
        if (status == null) {
            return;
        }
        if (blockedUsersPage != null) {
            if ("LOADING".equals(status)) {
                return;
            }
            String name = blockedUsersPage.getSelectedUser() != null ? blockedUsersPage.getSelectedUser().name : "";
            Toast.makeText(blockedUsersPage, "SUCCESS".equals(status)
                    ? "@" + name + " is unblocked" : "Could not unblock, please try again", Toast.LENGTH_SHORT).show();
            blockedUsersPage.setSelectedUser(null);
        } else if (interestPage != null) {
            if ("LOADING".equals(status)) {
                interestPage.showProgress();
            } else if ("SUCCESS".equals(status) && data instanceof List) {
                ActivityInterestNewKt.getProgress_bar(interestPage).setVisibility(View.GONE);
                interestPage.setInterests((List) data);
                if (interestPage.getAdapter() != null) {
                    interestPage.getAdapter().submitList((List) data);
                }
                interestPage.countSelected();
            } else if ("ERROR".equals(status)) {
                interestPage.showError();
            }
        } else if (redemptionsPage != null) {
            View progress = redemptionsPage.findViewById(R.id.progress_bar);
            if (progress != null) {
                progress.setVisibility("LOADING".equals(status) ? View.VISIBLE : View.GONE);
            }
            RecyclerView list = redemptionsPage.findViewById(R.id.rv_shows);
            if (data instanceof List && list != null && list.getAdapter() instanceof RedemptionsAdapter) {
                ((RedemptionsAdapter) list.getAdapter()).setItems((List) data);
            }
        } else if (purchasePage != null) {
            if ("SUCCESS".equals(status) && data instanceof RechargeOffersResponse) {
                RechargeOffersResponse offers = (RechargeOffersResponse) data;
                if (offers.getDiamonds() != null) {
                    purchasePage.setDiamonds(offers.getDiamonds());
                }
                if (offers.getBeans() != null) {
                    purchasePage.setBeans(offers.getBeans());
                }
                purchasePage.dispatchSelection();
            }
        }
    }

    private static String statusOf(Object value) {
        if (value instanceof resource.Resource) {
            return ((resource.Resource<?>) value).status.name();
        }
        if (value instanceof wallet.Resource) {
            return ((wallet.Resource<?>) value).status.name();
        }
        return null;
    }

    private static Object dataOf(Object value) {
        if (value instanceof resource.Resource) {
            return ((resource.Resource<?>) value).data;
        }
        if (value instanceof wallet.Resource) {
            return ((wallet.Resource<?>) value).data;
        }
        return null;
    }
}
