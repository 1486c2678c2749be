package refer

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import network.ApiClient
import prefs.AppPreferences
import wallet.Resource

/**
 * Loads the user's referral summary (refer/) into the view model: referObject, and shareMessage
 * (the server's message followed by the referral link). The outcome goes to referData: SUCCESS
 * with the ReferDetails, or ERROR with the failure's message.
 */
class FetchReferDataCoroutine(
    private val viewModel: ReferViewModel,
    private val referData: MutableLiveData<Resource<Any?>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val details = ApiClient.getApiService()
                .getReferDetails(AppPreferences.getToken(viewModel.getApplication()))
            viewModel.referObject = details
            viewModel.shareMessage = listOfNotNull(details.shareMessage, details.referralLink)
                .filter { it.isNotEmpty() }
                .joinToString(" ")
            referData.value = Resource(Resource.ResourceStatus.SUCCESS, details, null, null, null)
        } catch (e: Exception) {
            referData.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
        }
    }
}
