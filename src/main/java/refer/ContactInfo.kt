package refer

/**
 * One phone contact in the refer list: its display name and, in status, its number.
 */
data class ContactInfo(
    var name: String? = null,
    var status: String? = null
)
