package brandpartnership

import com.google.gson.annotations.SerializedName
import shop.Product

/**
 * A partner brand: its pictures, text and the products it offers.
 */
data class Brand(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("products") val products: List<Product>? = null
)

/**
 * One brand reward the user redeemed: what it was, its voucher code and its state.
 */
data class Redemption(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("brand_name") val brandName: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)

data class RedemptionsResponse(
    @SerializedName("results") val results: List<Redemption>? = null,
    @SerializedName("has_next") val hasNext: Boolean? = false
)
