package models

/**
 * One interest of the interest picker: its id, name and icon URL, and whether the user has picked
 * it.
 */
data class Interest(
    val id: Long = 0,
    val name: String = "",
    val icon: String = "",
    var isSelected: Boolean? = false
)
