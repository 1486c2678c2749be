package com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet

import com.google.gson.annotations.SerializedName

/**
 * Wallet balances: diamonds (bought, spent on gifts) and beans (earned from gifts, redeemable),
 * with what the beans are worth.
 */
data class WalletResponse(
    @SerializedName("diamonds") val diamonds: String? = null,
    @SerializedName("beans") val beans: String? = null,
    @SerializedName("beans_value") val beansValue: String? = null
)

/**
 * One line of the wallet history (a gift sent or received, a recharge, a redemption).
 */
data class WalletHistoryItem(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)

/**
 * One page of wallet history; has_next tells whether a later page exists.
 */
data class WalletHistoryResponse(
    @SerializedName("results") val results: List<WalletHistoryItem>? = null,
    @SerializedName("has_next") val hasNext: Boolean? = false
)

data class RedeemOptionsResponse(
    @SerializedName("beans") val beans: String? = null,
    @SerializedName("options") val options: List<BeansRedeemOption>? = null
)

/**
 * Outcome of a redemption request; txn_id names the redemption when a payout follows.
 */
data class RedeemResult(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("txn_id") val txnId: String? = null
)

data class UpiListResponse(
    @SerializedName("upi_ids") val upiIds: List<String>? = null
)

/**
 * A diamond pack for sale: `diamonds` for `price` in `currency`.
 */
data class DiamondPack(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("diamonds") val diamonds: Long? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("currency") val currency: String? = null
)

/**
 * An exchange of `beans` for `diamonds`.
 */
data class BeanPack(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("beans") val beans: Long? = null,
    @SerializedName("diamonds") val diamonds: Long? = null
)

/**
 * The recharge screen's data: current balances and the packs on offer.
 */
data class RechargeOffersResponse(
    @SerializedName("diamonds") val diamonds: String? = null,
    @SerializedName("beans") val beans: String? = null,
    @SerializedName("diamond_packs") val diamondPacks: List<DiamondPack>? = null,
    @SerializedName("bean_packs") val beanPacks: List<BeanPack>? = null
)

/**
 * A recharge order the server created; the user pays it on payment_url.
 */
data class PaymentOrderResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("payment_url") val paymentUrl: String? = null
)
