package billing

import androidx.work.ListenableWorker
import com.dorvovik.dorvovik.bolo_new.billing.BillingDataSource
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import network.ApiClient
import okhttp3.MultipartBody
import prefs.AppPreferences
import config.AppConstants

/**
 * The coroutine BillingWorker launches to report a Play purchase to the server again, the same
 * post BillingDataSource.postInAppCallback makes (parts purchaseToken, productid, orderId; no
 * transaction id is known here, so "0" is sent). A "success" status marks the recharge done. The
 * callback, when given, receives the server's answer, or null when the post failed.
 */
class PostInAppCallback(
    private val purchaseToken: String,
    private val purchaseId: String,
    private val orderId: String,
    private val worker: ListenableWorker,
    private val callback: BillingDataSource.Callback?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("purchaseToken", purchaseToken)
                .addFormDataPart("productid", purchaseId)
                .addFormDataPart("orderId", orderId)
                .build()
            val response = ApiClient.getApiService()
                .postInAppPurchase(AppPreferences.getToken(worker.applicationContext), "0", body)
            Timber.tag(TAG).d("postInAppCallback Success: %s", response)
            if (response.status == "success") {
                AppConstants.isRechargeSuccess = true
            }
            callback?.onInAppCallbackResult(response)
        } catch (e: Exception) {
            Timber.tag(TAG).e("postInAppCallback Failure: $e")
            callback?.onInAppCallbackResult(null)
        }
    }

    companion object {
        private const val TAG = "RechargeTest-PostInAppCallback"
    }
}
