/*
 * WorkManager job that reads a purchase token, purchase id and order id from its input data and
 * launches PostInAppCallback for them on an IO coroutine.
 */
package com.dorvovik.dorvovik.bolo_new.billing

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.paperdb.Paper
import billing.PostInAppCallback
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = "RechargeTest-" + "BillingWorker"
    }


    override fun doWork(): Result {
        Timber.tag(TAG).d("doWork")
        // A missing key becomes the text "null", because toString is called on a nullable String.
        val purchaseToken = inputData.getString("purchase_token").toString()
        val purchaseId = inputData.getString("purchase_id").toString()
        val orderId = inputData.getString("order_id").toString()
        try {
            Paper.init(applicationContext)
            Timber.tag(TAG).d("postInAppCallback %s %s %s %s", purchaseToken, purchaseId, orderId, id)
            /*
            launches the in app callback task on the IO dispatcher
             */
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch(block = PostInAppCallback(purchaseToken, purchaseId, orderId, this, null))
        } catch (e: Exception) {
            Timber.tag(TAG).e("postInAppCallback Failure: $e")
        }
        // Success is returned as soon as the coroutine is launched, without waiting for the
        // callback, and also after a caught exception.
        return Result.success()
    }

}
