/*
 * Records the outcome of a subscription check: a success flag, a state, payment terms, a product
 * level, a use type, a period given as a value and a unit, and an error code and message. All
 * fields are private, and several are val with fixed defaults, so a new instance reads as success
 * false, period -1 and empty error strings. It is Serializable so it can nest in CompleteProData,
 * and equals and hashCode compare all nine fields.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

class SubscriptionData: Serializable {

    private var success: Boolean = false

    private val status: String = "SUBSCRIPTION_STATE_UNSPECIFIED"

    private val paymentTerms: String = "Unspecified"

    private val productLevel: String = "Unspecified"

    private var useType: String = "Unspecified"

    /**
     * The default of -1 is paired with periodUnit "Unspecified".
     */
    private var periodValue: Int = -1

    private var periodUnit: String = "Unspecified"

    private val errorCode: String = ""

    private val errorMessage: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionData) return false

        if (success != other.success) return false
        if (status != other.status) return false
        if (paymentTerms != other.paymentTerms) return false
        if (productLevel != other.productLevel) return false
        if (useType != other.useType) return false
        if (periodValue != other.periodValue) return false
        if (periodUnit != other.periodUnit) return false
        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // Under Java's Boolean rule, false hashes to 1237 and true to 1231. Each later field is
        // added after multiplying the running result by 31.
        var result = success.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + paymentTerms.hashCode()
        result = 31 * result + productLevel.hashCode()
        result = 31 * result + useType.hashCode()
        result = 31 * result + periodValue.hashCode()
        result = 31 * result + periodUnit.hashCode()
        result = 31 * result + errorCode.hashCode()
        result = 31 * result + errorMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubscriptionData(success=$success, status=$status, paymentTerms=$paymentTerms, productLevel=$productLevel, useType=$useType, periodValue=$periodValue, periodUnit=$periodUnit, errorCode=$errorCode, errorMessage=$errorMessage)"
    }
}
