package wallet

import androidx.lifecycle.MutableLiveData
import network.ApiClient

/**
 * Removes a saved UPI id on the server and posts the outcome to result: SUCCESS with the server's
 * answer, or ERROR with its message. On success the id is also dropped from the view model's list.
 */
suspend fun removeUpi(upi: String, viewModel: PasscodeViewModel, result: MutableLiveData<Resource<Any>>) {
    try {
        val response = ApiClient.getApiService().removeUpi(viewModel.token, upi)
        if (response.status == "success") {
            viewModel.forgetUpi(upi)
            result.value = Resource(Resource.ResourceStatus.SUCCESS, response, response.message, null, null)
        } else {
            result.value = Resource(Resource.ResourceStatus.ERROR, response, response.message, null, null)
        }
    } catch (e: Exception) {
        result.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
    }
}
