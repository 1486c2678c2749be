package wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.BeansRedeemOption
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.CheckPasscodeResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RedeemResult
import kotlinx.coroutines.launch
import model.StatusMessageResponse
import network.ApiClient
import prefs.AppPreferences

/**
 * State of one redemption on the verify-passcode page, shared by its fragments: the chosen option
 * and passcode data (from the page's extras), the redemption once the passcode was accepted, the
 * payout that followed, the user's UPI ids, and a UPI id waiting to be removed.
 */
class PasscodeViewModel(application: Application) : AndroidViewModel(application) {

    var redeemOption: BeansRedeemOption? = null
    var passcodeData: CheckPasscodeResponse? = null
    var redeemResult: RedeemResult? = null
    var payoutResult: StatusMessageResponse? = null
    var removeUpi: String? = null
    var selectedUpi: String? = null

    val upiIds = MutableLiveData<Resource<List<String>>>()

    val token: String?
        get() = AppPreferences.getToken(getApplication())

    /** Redeems the chosen option with the entered passcode; a wrong passcode comes back as ERROR. */
    fun redeem(passcode: String): LiveData<Resource<RedeemResult>> {
        val result = MutableLiveData<Resource<RedeemResult>>()
        val code = redeemOption?.code ?: ""
        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().redeemBeans(token, code, passcode)
                if (response.status == "success") {
                    redeemResult = response
                    result.value = Resource(Resource.ResourceStatus.SUCCESS, response, response.message, null, null)
                } else {
                    result.value = Resource(Resource.ResourceStatus.ERROR, response, response.message, null, null)
                }
            } catch (e: Exception) {
                result.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
            }
        }
        return result
    }

    fun loadUpiIds() {
        upiIds.value = Resource(Resource.ResourceStatus.LOADING, upiIds.value?.data, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getUpiIds(token)
                upiIds.value = Resource(Resource.ResourceStatus.SUCCESS, response.upiIds ?: emptyList(), null, null, null)
            } catch (e: Exception) {
                upiIds.value = Resource(Resource.ResourceStatus.ERROR, upiIds.value?.data, e.message, null, e)
            }
        }
    }

    /** Drops a removed UPI id from the loaded list. */
    fun forgetUpi(upi: String) {
        val remaining = (upiIds.value?.data ?: emptyList()).filter { it != upi }
        if (selectedUpi == upi) selectedUpi = null
        upiIds.value = Resource(Resource.ResourceStatus.SUCCESS, remaining, null, null, null)
    }

    /** Asks for the redeemed amount to be paid to the UPI id. */
    fun payout(upi: String): LiveData<Resource<StatusMessageResponse>> {
        val result = MutableLiveData<Resource<StatusMessageResponse>>()
        val txnId = redeemResult?.txnId ?: ""
        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().requestPayout(token, txnId, upi)
                if (response.status == "success") {
                    payoutResult = response
                    result.value = Resource(Resource.ResourceStatus.SUCCESS, response, response.message, null, null)
                } else {
                    result.value = Resource(Resource.ResourceStatus.ERROR, response, response.message, null, null)
                }
            } catch (e: Exception) {
                result.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
            }
        }
        return result
    }
}
