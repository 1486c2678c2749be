/*
 * Exposes the backend as one lazily built Retrofit ApiService, shared by every caller through
 * getApiService. Each endpoint is a suspend function whose path is relative to the base URL, and
 * each call takes the Authorization value from the caller rather than the client adding it. Form
 * endpoints send URL-encoded fields, the purchase callback sends a multipart body, and list
 * endpoints take a page number. Gson turns each reply into the response class named in the
 * signature.
 */
package network

import brandpartnership.Brand
import brandpartnership.RedemptionsResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.CheckPasscodeResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.PaymentOrderResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RechargeOffersResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RedeemOptionsResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RedeemResult
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.UpiListResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletHistoryResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletResponse
import refer.ReferDetails
import model.StatusMessageResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import shop.OrdersResponse
import shop.Product
import config.AppConstants

/**
 * The one Retrofit client of the wallet, recharge, refer and shop screens, on the app's backend
 * (AppConstants.baseUrl + "api/v1/") with JSON replies read by Gson. Built on first use.
 */
object ApiClient {

    /**
     * Null until the first getApiService call, then the same service is returned every time.
     */
    private var apiService: ApiService? = null

    /**
     * Synchronized so two threads calling at once cannot each build a Retrofit instance; the check
     * and the assignment both happen under the object's lock.
     */
    @JvmStatic
    @Synchronized
    fun getApiService(): ApiService {
        val current = apiService
        if (current != null) return current
        // Retrofit needs a base URL ending in "/"; endpoint paths have no leading slash, so
        // "wallet/" resolves under it to .../api/v1/wallet/.
        val created = Retrofit.Builder()
            .baseUrl(AppConstants.baseUrl + "api/v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        apiService = created
        return created
    }
}

/**
 * Backend calls. `token` is the Authorization header value (prefs.AppPreferences.getToken); a null
 * token sends no header.
 */
interface ApiService {

    /** Tells the server about a Play purchase (purchaseToken, productid, orderId parts). */
    @POST("in_app_purchase/callback/")
    suspend fun postInAppPurchase(
        @Header("Authorization") token: String?,
        @Query("txn_id") txnId: String?,
        @Body body: MultipartBody
    ): StatusMessageResponse

    /** Registers this device's push token, with the last known location when there is one. */
    @FormUrlEncoded
    @POST("register_device/")
    suspend fun registerDevice(
        @Header("Authorization") token: String?,
        @FieldMap fields: Map<String, String>
    ): ResponseBody

    /**
     * A Retrofit suspend function that returns a body type throws HttpException on a non-2xx
     * status and an IOException on a network failure, so callers have to catch both.
     */
    @GET("wallet/")
    suspend fun getWallet(@Header("Authorization") token: String?): WalletResponse

    /**
     * History and gifts use the same response shape; page picks which page of entries comes back.
     */
    @GET("wallet/history/")
    suspend fun getWalletHistory(
        @Header("Authorization") token: String?,
        @Query("page") page: Int
    ): WalletHistoryResponse

    @GET("wallet/gifts/")
    suspend fun getGiftHistory(
        @Header("Authorization") token: String?,
        @Query("page") page: Int
    ): WalletHistoryResponse

    @GET("wallet/redeem_options/")
    suspend fun getRedeemOptions(@Header("Authorization") token: String?): RedeemOptionsResponse

    @GET("wallet/passcode/")
    suspend fun checkPasscode(@Header("Authorization") token: String?): CheckPasscodeResponse

    @FormUrlEncoded
    @POST("wallet/passcode/send_otp/")
    suspend fun sendPasscodeOtp(
        @Header("Authorization") token: String?,
        @Field("phone_number") phoneNumber: String,
        @Field("country_code") countryCode: String
    ): StatusMessageResponse

    @FormUrlEncoded
    @POST("wallet/passcode/verify_otp/")
    suspend fun verifyPasscodeOtp(
        @Header("Authorization") token: String?,
        @Field("phone_number") phoneNumber: String,
        @Field("country_code") countryCode: String,
        @Field("otp") otp: String
    ): StatusMessageResponse

    /**
     * Sends the phone, country code and OTP again, the same values the two OTP calls above take,
     * together with the new passcode.
     */
    @FormUrlEncoded
    @POST("wallet/passcode/set/")
    suspend fun setPasscode(
        @Header("Authorization") token: String?,
        @Field("phone_number") phoneNumber: String,
        @Field("country_code") countryCode: String,
        @Field("otp") otp: String,
        @Field("passcode") passcode: String
    ): StatusMessageResponse

    /**
     * The passcode goes as a form field with the redeem code, and the reply is a RedeemResult
     * rather than the plain status message.
     */
    @FormUrlEncoded
    @POST("wallet/redeem/")
    suspend fun redeemBeans(
        @Header("Authorization") token: String?,
        @Field("code") code: String,
        @Field("passcode") passcode: String
    ): RedeemResult

    @GET("wallet/upi/")
    suspend fun getUpiIds(@Header("Authorization") token: String?): UpiListResponse

    /**
     * Here txn_id is a form field, while postInAppPurchase sends its txn_id as a query parameter.
     */
    @FormUrlEncoded
    @POST("wallet/payout/")
    suspend fun requestPayout(
        @Header("Authorization") token: String?,
        @Field("txn_id") txnId: String,
        @Field("upi_id") upiId: String
    ): StatusMessageResponse

    @FormUrlEncoded
    @POST("wallet/upi/remove/")
    suspend fun removeUpi(
        @Header("Authorization") token: String?,
        @Field("upi_id") upiId: String
    ): StatusMessageResponse

    @GET("recharge/offers/")
    suspend fun getRechargeOffers(@Header("Authorization") token: String?): RechargeOffersResponse

    /**
     * Both recharge posts name the offer only by pack_id, a Long sent as its decimal text in the
     * form body.
     */
    @FormUrlEncoded
    @POST("recharge/create_order/")
    suspend fun createRechargeOrder(
        @Header("Authorization") token: String?,
        @Field("pack_id") packId: Long
    ): PaymentOrderResponse

    @FormUrlEncoded
    @POST("recharge/exchange_beans/")
    suspend fun exchangeBeans(
        @Header("Authorization") token: String?,
        @Field("pack_id") packId: Long
    ): StatusMessageResponse

    @GET("refer/")
    suspend fun getReferDetails(@Header("Authorization") token: String?): ReferDetails

    /**
     * Retrofit puts the id into the path, URL-encoded.
     */
    @GET("shop/offer/{ad_id}/")
    suspend fun getOffer(
        @Header("Authorization") token: String?,
        @Path("ad_id") adId: Long
    ): Product

    @GET("orders/")
    suspend fun getOrders(
        @Header("Authorization") token: String?,
        @Query("page") page: Int
    ): OrdersResponse

    /**
     * A null landingSource is left out of the query string entirely.
     */
    @GET("brands/{brand_id}/")
    suspend fun getBrand(
        @Header("Authorization") token: String?,
        @Path("brand_id") brandId: Long,
        @Query("landing_source") landingSource: String?
    ): Brand

    /**
     * Paged like orders and wallet history: one page per call, with the page number in the query.
     */
    @GET("redemptions/")
    suspend fun getRedemptions(
        @Header("Authorization") token: String?,
        @Query("page") page: Int
    ): RedemptionsResponse
}
