package shop

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A sponsored product on offer (one ad): its pictures, prices and when the offer ends
 * (offer_ends_at, milliseconds since the epoch; 0 when it does not end). buy_url is the page where
 * the order is placed.
 */
data class Product(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("mrp") val mrp: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("discount") val discount: String? = null,
    @SerializedName("offers") val offers: List<String>? = null,
    @SerializedName("offer_ends_at") val offerEndsAt: Long? = 0,
    @SerializedName("buy_url") val buyUrl: String? = null
) : Serializable

/**
 * One order the user placed.
 */
data class Order(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("product_name") val productName: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)

data class OrdersResponse(
    @SerializedName("results") val results: List<Order>? = null,
    @SerializedName("has_next") val hasNext: Boolean? = false
)
