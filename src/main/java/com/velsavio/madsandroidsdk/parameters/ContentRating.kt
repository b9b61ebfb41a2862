/*
 * Ids rise with maturity, from 0 to 3. getContentRatingFromId maps an id back to a rating, e.g. 2
 * gives T, while 4 or -1 gives null. @JvmStatic lets Java callers use it without Companion.
 */
package com.velsavio.madsandroidsdk.parameters

/**
 * The highest content rating of the ads shown, from general audiences up to mature.
 */
enum class ContentRating(val id: Int, val description: String) {
    G(0, "General audiences"),
    PG(1, "Parental guidance"),
    T(2, "Teen"),
    MA(3, "Mature audiences");

    companion object {
        /** The rating with this id, or null for an id of none. */
        @JvmStatic
        fun getContentRatingFromId(id: Int): ContentRating? = entries.firstOrNull { it.id == id }
    }
}
