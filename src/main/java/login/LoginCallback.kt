package login

import android.location.Location
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage
import com.google.android.gms.tasks.OnSuccessListener
import resource.Resource

/**
 * LoginPage's callbacks, by number: 0 observes the final login step (device registration); once
 * it has answered, either way, the page goes on to the reward dialog (showRewardDialog). 1 gets
 * the last known location, which the view model sends with that registration.
 */
class LoginCallback(private val page: LoginPage, private val action: Int) :
    Observer<Resource<String>>, OnSuccessListener<Location> {

    override fun onChanged(value: Resource<String>) {
        if (action == 0 && value.status != Resource.Status.LOADING) {
            page.showRewardDialog()
        }
    }

    override fun onSuccess(location: Location?) {
        if (action == 1) {
            ViewModelProviders.of(page).get(LoginViewModel::class.java).location = location
        }
    }
}
