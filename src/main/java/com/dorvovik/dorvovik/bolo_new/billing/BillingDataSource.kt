/*
 * Connects to Google Play Billing for in-app products, tracks each known SKU's purchase state and
 * details in state flows, consumes completed purchases and reports them to the app's server.
 * Construction starts the connection, and a successful setup first queries SKU details and then
 * refreshes purchases. Each refresh feeds processPurchases, which updates states and launches
 * consumption, and a successful consume leads to postInAppCallback and the server post. When that
 * post throws, a BillingWorker job is enqueued for purchased items. Results reach the registered
 * Callback on the main thread, and the single instance comes from the companion's init.
 */
package com.dorvovik.dorvovik.bolo_new.billing

import analytics.AnalyticsHelper
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import config.AppConstants
import io.paperdb.Paper
import java.util.HashMap
import java.util.HashSet
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.StatusMessageResponse
import network.ApiClient
import okhttp3.MultipartBody
import prefs.AppPreferences
import timber.log.Timber

/**
 * Only the companion's init calls this private constructor. The list parameter is gathered into a
 * local set inside init that nothing else reads, and skuArray becomes the SKU list that keys every
 * per-SKU map.
 */
class BillingDataSource private constructor(
        application: Application,
        scope: CoroutineScope,
        skuArray: Array<String>?,
        list: Array<String>?
) : LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Assigned only in the failure branch of postInAppCallback, so reading it before a server post
     * has failed throws UninitializedPropertyAccessException.
     */
    lateinit var workManager: WorkManager
    /**
     * While this is null, purchase results and server responses are not forwarded to anyone.
     */
    var callback: Callback? = null

    /**
     * One flow per known SKU, created in init. Every method that finds a SKU missing from this map
     * logs it as unknown and skips it.
     */
    private val skuStateMap: MutableMap<String, MutableStateFlow<SkuState>> = HashMap()
    /**
     * With no subscribers tryEmit succeeds and the value is dropped. With subscribers, the one
     * extra slot lets a single unread list wait before tryEmit returns false.
     */
    private val SKUS_FLOW: MutableSharedFlow<List<String>> = MutableSharedFlow(extraBufferCapacity = 1)
    /**
     * resume skips refreshing while this is true, and the shown code only ever sets it to false.
     */
    private val purchaseInProgress = MutableStateFlow(false)
    /**
     * Holds purchases whose consume call is in flight, using Purchase's own equality, so a second
     * launch for the same purchase returns early.
     */
    private val pendingPurchases: MutableSet<Purchase> = HashSet()
    /**
     * Has no buffer, so emit waits for its subscribers, which is why processPurchaseList emits
     * from a separate coroutine.
     */
    private val consumedSKUs: MutableSharedFlow<List<String>> = MutableSharedFlow()

    private val billingClient: BillingClient
    private val applicationContext: Context
    /**
     * Starts at minus four hours in milliseconds. The first check in refreshSkuDetails then
     * compares against -14,400,000 + 14,400,000 = 0, and because elapsedRealtime is above 0, the
     * query runs.
     */
    private var skuDetailsTimestamp: Long = -1000L * 60 * 60 * 4
    /**
     * Each SKU's details stay null until a successful query fills them, and observing one of these
     * flows triggers a refresh.
     */
    private val skusWithSkuDetails: MutableMap<String, MutableStateFlow<SkuDetails?>> = HashMap()
    /**
     * Empty when skuArray is null, and querySkuDetailsAsync then returns without querying.
     */
    private val known_INAPP_SKUS: List<String>

    /**
     * Looked up by product id in postInAppCallback. A missing or null entry sends "0" instead.
     */
    private var txnMap: HashMap<String, String> = HashMap()
    private val scope: CoroutineScope

    /**
     * Both methods are invoked through the main executor, never directly on the calling thread.
     */
    interface Callback {
        fun onPurchasesResult(responseCode: Int, purchases: List<Purchase>?)
        fun onInAppCallbackResult(response: StatusMessageResponse?)
    }


    /**
     * processPurchaseStates maps Play purchase states onto these values, and consumption resets a
     * SKU to UNPURCHASED so it can be bought again.
     */
    enum class SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Creating instance if BillingDataSource - Context, CoroutineScope, SkuList , InAppSkus
     */
    init {
        this.scope = scope
        applicationContext = application.applicationContext
        known_INAPP_SKUS = if (skuArray == null) ArrayList() else listOf(*skuArray)
        val knownSubscriptionSKUS: MutableSet<String> = HashSet()
        if (list != null) {
            knownSubscriptionSKUS.addAll(listOf(*list))
        }
        for (sku in known_INAPP_SKUS) {
            val stateListener = MutableStateFlow(SkuState.SKU_STATE_UNPURCHASED)
            // Starts null, so observers see no details until querySkuDetailsAsync emits for this
            // SKU.
            val details = MutableStateFlow<SkuDetails?>(null)
            // Refresh the SKU details whenever someone starts observing them
            details.subscriptionCount.map { count -> count > 0 }
                    .distinctUntilChanged()
                    .onEach { isActive ->
                        if (isActive) {
                            // refreshSkuDetails applies the four-hour throttle, so a later
                            // subscriber within that window does not query again.
                            refreshSkuDetails()
                        }
                    }
                    .launchIn(scope)
            // Both maps get an entry for exactly the same SKUs, so lookups in either map agree
            // about which SKUs are known.
            skuStateMap[sku] = stateListener
            skusWithSkuDetails[sku] = details
        }
        // setListener(this) routes purchase results to onPurchasesUpdated, and
        // enablePendingPurchases lets pending purchases reach it.
        billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this).build()
        // The outcome arrives in onBillingSetupFinished, and until then isReady is false, so
        // resume does nothing.
        billingClient.startConnection(this)
    }

    /**
     * check the purchased list and match the SKUS and call the process list.
     * @param purchases purchased list of user
     * @param knownSubscriptionSKUS SKUs to mark as unpurchased when they are missing from the purchases
     */
    fun processPurchases(purchases: List<Purchase>?, knownSubscriptionSKUS: List<String>?) {
        // Example: known SKUs [a, b] and one purchase of a in state PURCHASED. a is set to
        // PURCHASED now and reset to UNPURCHASED after consumption, while b is marked UNPURCHASED
        // by the loop below.
        Timber.tag(TAG).i("processPurchaseList1 %s %s", purchases, knownSubscriptionSKUS)
        val newSubSkuState: MutableSet<String> = HashSet()
        if (purchases != null) {
            for (purchase in purchases) {
                for (sku in purchase.skus) {
                    // An unknown SKU is only left out of the seen set, and processPurchaseStates
                    // still runs for its purchase.
                    if (skuStateMap[sku] == null) {
                        //Checking weather the purchased SKU is exist or not
                        Timber.tag(TAG).e("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.")
                        continue
                    }
                    newSubSkuState.add(sku)
                }
                //Getting the current state of the sku
                val purchaseState = purchase.purchaseState
                //Process purchase states for given sku
                processPurchaseStates(purchase)
                // Only PURCHASED purchases are consumed, while PENDING ones just get their state.
                // The launch means this method returns before consumption ends, and SKUS_FLOW is
                // emitted after processPurchaseList whether or not the consume succeeded.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    scope.launch {
                        //Consuming the purchase
                        processPurchaseList(purchase)
                        SKUS_FLOW.tryEmit(purchase.skus)
                    }
                }
            }
        } else {
            Timber.tag(TAG).d("Empty purchase list.")
        }

        //Loop through the SKU's stateMap and mark the SKU as UNPURCHASED, if the states is not changed as part of the above api call
        if (knownSubscriptionSKUS != null) {
            for (sku in knownSubscriptionSKUS) {
                if (!newSubSkuState.contains(sku)) {
                    markUnpurchased(sku)
                }
            }
        }
    }

    /**
     * Check with the states of purchased list and modify the sku state.
     * @param purchase purchased response.
     */
    fun processPurchaseStates(purchase: Purchase) {
        // Example: a PURCHASED purchase with isAcknowledged true sets PURCHASED_AND_ACKNOWLEDGED
        // for each of its known SKUs.
        for (sku in purchase.skus) {
            val stateFlow = skuStateMap[sku]
            if (stateFlow == null) {
                Timber.tag(TAG).e("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.")
                continue
            }
            Timber.tag(TAG).i("processPurchaseList6 %s", purchase.purchaseState)
            val newSkuState: SkuState
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PENDING -> {
                    newSkuState = SkuState.SKU_STATE_PENDING
                }
                Purchase.PurchaseState.UNSPECIFIED_STATE -> newSkuState = SkuState.SKU_STATE_UNPURCHASED
                Purchase.PurchaseState.PURCHASED ->
                    newSkuState = if (purchase.isAcknowledged) {
                        SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
                    } else {
                        SkuState.SKU_STATE_PURCHASED
                    }
                else -> {
                    Timber.tag(TAG).e("Purchase in unknown state: %s", purchase.purchaseState)
                    // Skips only this SKU's emission, leaving its previous state in place.
                    continue
                }
            }
            // tryEmit on a state flow always succeeds, and emitting the current value again does
            // not notify collectors.
            stateFlow.tryEmit(newSkuState)
        }
    }

    /**
     * Method to Get SKUDetails by passing the SKUDetails List
     */
    private suspend fun querySkuDetailsAsync() {
        // The list is never null here, so this acts as an emptiness check.
        if (known_INAPP_SKUS.isNullOrEmpty()) {
            return
        }
        val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(known_INAPP_SKUS)
                .build()
        // Suspends until Play returns the details for all known SKUs in one request.
        val subResult = billingClient.querySkuDetails(skuDetailsParams)
        val subSkuDetailsList = subResult.skuDetailsList
        val subResponseCode: Int = subResult.billingResult.responseCode
        val subDebugMessage: String? = subResult.billingResult.debugMessage
        when (subResponseCode) {
            BillingResponseCode.OK -> {
                Timber.tag(TAG).i("onSkuDetailsResponse: $subResponseCode $subDebugMessage")
                if (subSkuDetailsList == null || subSkuDetailsList.isEmpty()) {
                    Timber.tag(TAG).e("onSkuDetailsResponse: "
                            + "Found null or empty SkuDetails. "
                            + "Check to see if the SKUs you requested are correctly published "
                            + "in the Google Play Console.")
                } else {
                    for (skuDetails in subSkuDetailsList) {
                        val sku = skuDetails.sku
                        val detailsMutableStateFlow = skusWithSkuDetails[sku]
                        // Details for a SKU missing from skusWithSkuDetails are logged and
                        // dropped.
                        detailsMutableStateFlow?.tryEmit(skuDetails)
                                ?: Timber.tag(TAG).e("Unknown sku: $sku")
                    }
                }
            }
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR -> Timber.tag(TAG).e("onSkuDetailsResponse: $subResponseCode $subDebugMessage")
            BillingResponseCode.USER_CANCELED,
            BillingResponseCode.SERVICE_TIMEOUT,
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED -> Timber.tag(TAG).i("onSkuDetailsResponse: $subResponseCode $subDebugMessage")
            else -> {
                Timber.tag(TAG).i("onSkuDetailsResponse: $subResponseCode $subDebugMessage")
            }

        }
        // Any OK response, even one with an empty list, marks the details fresh for four hours.
        // Any other code restores minus four hours, so the next observer queries again.
        if (subResponseCode == BillingResponseCode.OK) {
            skuDetailsTimestamp = SystemClock.elapsedRealtime()
        } else {
            skuDetailsTimestamp = -1000L * 60 * 60 * 4
        }
    }

    /**
     * Queries the SKU details again once the cached ones are older than four hours.
     */
    private fun refreshSkuDetails() {
        // 1000 * 60 * 60 * 4 = 14,400,000 fits in an Int before it is added to the Long. Example:
        // a query that succeeded at 10,000,000 ms blocks refreshes until elapsedRealtime passes
        // 24,400,000.
        val delaySkuDetailsUntil = skuDetailsTimestamp + 1000 * 60 * 60 * 4
        if (SystemClock.elapsedRealtime() > delaySkuDetailsUntil) {
            scope.launch { querySkuDetailsAsync() }
        }
    }

    fun postInAppCallback(purchase: Purchase) {
       // Runs on the Main-dispatched scope, and any exception thrown inside the try, including one
       // from the API call, lands in the catch below.
       scope.launch {
            try {
                Paper.init(applicationContext)
                // Only the first SKU is reported. An empty skus list throws here and is handled by
                // the catch.
                val productId = purchase.skus[0]

                var bTxnMap: String?
                bTxnMap = if (txnMap.containsKey(productId) && txnMap[productId] != null) {
                    txnMap[productId]
                } else {
                    "0"
                }

                Timber.tag(TAG).i("txnMap postInAppCallback %s %s %s %s", purchase.purchaseToken, productId, purchase.orderId, bTxnMap)
                // Sends the purchase token, product id and order id as form fields.
                val rBody = MultipartBody.Builder()
                rBody.setType(MultipartBody.FORM).addFormDataPart("purchaseToken",
                    purchase.purchaseToken)
                rBody.addFormDataPart("productid", productId).addFormDataPart("orderId",
                    purchase.orderId)

                if ("0" == "1") {
                    rBody.addFormDataPart("is_bolo", "0")
                }
                val body = rBody.build()
               Timber.tag(TAG).i("postInAppCallback body: $body")
                // Passes the stored user token and the transaction value chosen above along with
                // the form body.
                val response = ApiClient.getApiService().postInAppPurchase(AppPreferences.getToken(applicationContext), bTxnMap, body)
                Timber.tag(TAG).i("postInAppCallback Success: $response")
                // Only a "success" status sets the recharge flag, but the callback receives the
                // response whatever its status.
                if (response.status == "success") {
                    AppConstants.isRechargeSuccess = true
                }
                if (callback != null) {
                    notifyInAppCallback(response)
                }
            } catch (e: Exception) {
                // Failure hands the callback null, and for purchased items also queues background
                // delivery below.
                Timber.tag(TAG).e("postInAppCallback Failure: $e ")
                if (callback != null) {
                    notifyInAppCallback(null)
                }
                Timber.tag(TAG).i("setUpWork or not")
                // Pending purchases, which onPurchasesUpdated also posts, are not queued for the
                // worker.
                if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    Timber.tag(TAG).i("setUpWork")
                    try {
                        workManager = WorkManager.getInstance(applicationContext)
                        val map: MutableMap<String, Any?> = HashMap()
                        map["purchase_token"] = purchase.purchaseToken
                        map["purchase_id"] = purchase.skus[0]
                        map["order_id"] = purchase.orderId
                        // The worker's input carries the token, the first SKU and the order id
                        // under these keys.
                        val data = Data.Builder().putAll(map).build()
                        // WorkManager runs the job only once a network connection is available.
                        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                        val billingWorkRequest = OneTimeWorkRequest.Builder(BillingWorker::class.java)
                            .setInputData(data)
                            .setConstraints(constraints)
                            .build()
                        workManager.enqueue(listOf(billingWorkRequest))
                    } catch (e4: java.lang.Exception) {
                        // A failure to enqueue is only logged, and the purchase is then reported
                        // nowhere else here.
                        Timber.tag(TAG).e("setUpWork $e4")
                    }
                }
            }
        }
    }


    /**
     * Consumes the purchase and marks its SKUs as unpurchased.
     * @param purchase
     */
    private suspend fun processPurchaseList(purchase: Purchase) {
        Timber.tag(TAG).i("processPurchaseList consumePurchase1 %s", purchase.skus)
        // Two launches for the same purchase can interleave while consumePurchase suspends, and
        // this check makes the second one return without consuming.
        if (pendingPurchases.contains(purchase)) {
            return
        }
        pendingPurchases.add(purchase)
        // Generating Consume Response
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
        // Suspends until Play answers the consume request.
        val consumeResult = billingClient.consumePurchase(consumeParams)

        // Clearing the entry before checking the result lets a failed consume be tried again on a
        // later refresh.
        pendingPurchases.remove(purchase)
        if (consumeResult.billingResult.responseCode == BillingResponseCode.OK) {
            Timber.tag(TAG).d("Consumption successful. Emitting sku.")
            Timber.tag(TAG).i("processPurchaseList consumePurchase2 %s", purchase.skus)
            //Emitting Consumed SKUs List
            scope.launch {
                consumedSKUs.emit(purchase.skus)
            }
            // Consumed items return to UNPURCHASED, which makes the product purchasable again.
            for (sku in purchase.skus) {
                //Mark the SKU State as UnPurchased
                markUnpurchased(sku)
            }
            // The server is told only after a successful consume, and a failed consume posts
            // nothing.
            postInAppCallback(purchase)
            Timber.tag(TAG).i("processPurchaseList consumePurchase3 %s", purchase.skus)
        } else {
            Timber.tag(TAG).e("Error while consuming: " + consumeResult.billingResult.debugMessage)
            Timber.tag(TAG).i("processPurchaseList consumePurchase4 %s", purchase.skus)
        }
        pendingPurchases.remove(purchase)
    }

    /**
     * Queries the in-app purchases and processes them.
     */
   suspend fun refreshPurchases() {
        Timber.tag(TAG).d("Refreshing purchases.")
        // Suspends until Play returns the owned in-app purchases.
        val subResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        if (subResult.billingResult.responseCode != BillingResponseCode.OK) {
            Timber.tag(TAG).e("Problem getting purchases: %s",
                    subResult.billingResult.debugMessage)
        } else {
            // Passing the known SKU list means any known SKU missing from the result is reset to
            // UNPURCHASED.
            processPurchases(subResult.purchasesList, known_INAPP_SKUS)
        }
        Timber.tag(TAG).d("Refreshing purchases finished.")
    }

    /**
     * The delay for the next retry in milliseconds. It starts at one second, and a successful
     * setup restores it.
     */
    var retryDelay = 1000L
    /**
     * Retry when the initilization of the billingClient fails.
     */
    private fun retry() {
        // Retries with exponential backoff.
        handler.postDelayed({
            // After the delay this runs refreshPurchases on the scope, and it makes no
            // startConnection call.
            scope.launch {
                refreshPurchases()
            }
        }, retryDelay)
        // The current delay is used and then doubled. Example: 1000, 2000, 4000 and so on up to
        // 512000, after which 1,024,000 is capped at 900,000.
        retryDelay = min(retryDelay * 2, MAX_RETRY_MILLISECONDS)
    }


    /**
     * If the SKU State not in Purchases, mark the SKU as Unpurchased
     * @param sku SKU id
     */
    private fun markUnpurchased(sku: String) {
        // Unknown SKUs are only logged, so callers may pass any string.
        val skuState = skuStateMap[sku]
        if (skuState == null) {
            Timber.tag(TAG).e("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.")
        } else {
            skuState.tryEmit(SkuState.SKU_STATE_UNPURCHASED)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
            // On OK the backoff is reset, and details are then queried before purchases in a
            // single coroutine. Any other code schedules a retry.
            val billingResponse = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Timber.tag(TAG).d("onBillingSetupFinished: $billingResponse $debugMessage")
            when (billingResponse) {
                BillingResponseCode.OK -> {
                    //On Success, Make Billing Client retry Policy to default value.
                    retryDelay = 1000L
                    scope.launch {
                        querySkuDetailsAsync()
                        refreshPurchases()
                    }
                }

                else -> retry()
            }
        }

    /**
     * A dropped connection goes through the same backoff as a failed setup.
     */
    override fun onBillingServiceDisconnected() = retry()

    /**
     * Passes the server response to the callback on the main thread.
     * @param response Response of the server, null when the request failed
     */
    fun notifyInAppCallback(response: StatusMessageResponse?) {
        // The callback is read when the runnable runs on the main thread, so if it has been
        // cleared by then, nothing is delivered.
        try {
            ContextCompat.getMainExecutor(applicationContext).execute {
                callback?.onInAppCallbackResult(response)
            }
        } catch (e2: Exception) {
            Timber.tag(TAG).e("workerThread %s", e2.toString())
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The callback gets the raw code and list first, before any local processing, on the main
        // thread.
        val responseCode = billingResult.responseCode
        Timber.tag(TAG).e("workerThreadPurchaseUpdate $callback $responseCode")
         if(callback!=null) {
                try {
                    Timber.tag(TAG).e("workerThreadPurchaseUpdate1 $responseCode")
                    ContextCompat.getMainExecutor(applicationContext).execute {
                        // Checked again because the callback may have been cleared before the
                        // posted runnable runs.
                        if (callback != null) {
                            callback!!.onPurchasesResult(responseCode, purchases)
                        }
                    }

                } catch (e2: Exception) {
                    Timber.tag(TAG).e("workerThreadPurchaseUpdate3 $e2")
                }
            }
        when (responseCode) {
            // Passing null as the known list leaves SKUs outside this batch unchanged, and
            // consumption and the server post for PURCHASED items start in processPurchases.
            BillingResponseCode.OK -> if (purchases != null) {
                Timber.tag(TAG).i("onPurchasesUpdated: Payment Successful")
                processPurchases(purchases, null)

                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        // For pending purchases, the pending event is logged and the server is
                        // told immediately, since consumption only handles PURCHASED purchases.
                        AnalyticsHelper().logRechargePending(purchase.skus[0], purchase.orderId, "In App")
                        postInAppCallback(purchase)
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val activityHelper = AnalyticsHelper()
                        val skuId = purchase.skus[0]
                        val orderId = purchase.orderId
                        activityHelper.rechargeSuccess(applicationContext,skuId,orderId,"In App")
                    }
                }
                // An OK response with a list returns here, so the reset of purchaseInProgress
                // below runs only for a null list or a non-OK code.
                return
            } else {
                Timber.tag(TAG).d("Null Purchase List Returned from OK response!")
            }
            else -> {
                // Every non-OK code, user cancellation included, is logged as a recharge failure.
                run {
                    val activityHelper = AnalyticsHelper()
                    activityHelper.logRechargeFailure("In App")
                }
                Timber.tag(TAG).d("onPurchasesUpdated: BillingResult [" + responseCode+ "]: " + billingResult.debugMessage)
            }
        }
        scope.launch {
            purchaseInProgress.emit(false)
        }
    }

    /** Lifecycle call back to resume the purchased list
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        Timber.tag(TAG).d("ON_RESUME")
        // Refreshes only when no purchase flow is marked active and the client is connected.
        if (!purchaseInProgress.value && billingClient.isReady) {
            scope.launch {
                refreshPurchases()
            }
        }
    }

    companion object {
        private val TAG = "RechargeTest:" + BillingDataSource::class.java.simpleName
        /**
         * Backs the delayed retries, which run on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        @Volatile private var instance: BillingDataSource? = null

        // upper bound of the delay before the data source retries
        private const val MAX_RETRY_MILLISECONDS = 1000L * 60L * 15L

        /**
         * Initialize BillingDataSource with Application Context
         */
        fun init(application: Application?, subSkuList: Array<String>?): BillingDataSource? {
            // The first call builds the instance with a Main-dispatched scope and no subscription
            // list, and it throws if application is null. Later calls ignore their arguments and
            // return the existing instance.
            if (instance == null) {
                instance = BillingDataSource(
                        application!!,
                        CoroutineScope(Job() + Dispatchers.Main),
                        subSkuList,null)
            }
            return instance
        }
    }

}
