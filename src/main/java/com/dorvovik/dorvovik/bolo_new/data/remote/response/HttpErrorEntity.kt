/*
 * Gson model for an HTTP error body holding a message, a code and whether a transaction is
 * allowed, compared and hashed by those three fields.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response

import com.google.gson.annotations.SerializedName

class HttpErrorEntity {

    @SerializedName("message")
    val message: String? = ""

    @SerializedName("code")
    val code: String? = ""

    /**
     * Defaults to true when the key is absent, because Gson can call the class's no-argument
     * constructor.
     */
    @SerializedName("is_transaction_allowed")
    val isTransactionAllowed: Boolean? = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpErrorEntity) return false
        if (message != other.message) return false
        if (code != other.code) return false
        if (isTransactionAllowed != other.isTransactionAllowed) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0, which keeps hashCode consistent with equals treating two nulls
        // as equal.
        var result = message.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + isTransactionAllowed.hashCode()
        return result
    }

    override fun toString(): String {
        return "HttpErrorEntity(message=$message, code=$code, is_transaction_allowed=$isTransactionAllowed)"
    }

}
