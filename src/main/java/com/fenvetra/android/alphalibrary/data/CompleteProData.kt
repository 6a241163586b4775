/*
 * Holds the sign-in state for a pro account: OAuth result pairs, credentials, a verifier, account
 * details and subscription data, each defaulting to an empty value or a new default object. It is
 * Serializable, so the nested ProUserAccountDetails and SubscriptionData must be Serializable as
 * well, and they are. Equality and hashing compare by value across all seven fields and rely on
 * the nested types' own equals and hashCode.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

class CompleteProData: Serializable {

    var oauthResults: HashMap<String, String> = HashMap()

    var username: String = ""

    var password: String = ""

    /**
     * This field is private, but it still counts in equals and hashCode.
     */
    private var userType: String = ""

    var oauthVerifier: String = ""

    var proAccountUserDetails: ProUserAccountDetails = ProUserAccountDetails()

    private var subscriptionData: SubscriptionData = SubscriptionData()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompleteProData) return false

        // HashMap equality compares entries, not insertion order, so maps holding the same pairs
        // are equal.
        if (oauthResults != other.oauthResults) return false
        if (username != other.username) return false
        if (password != other.password) return false
        if (userType != other.userType) return false
        if (oauthVerifier != other.oauthVerifier) return false
        if (proAccountUserDetails != other.proAccountUserDetails) return false
        if (subscriptionData != other.subscriptionData) return false

        return true
    }

    /**
     * This folds in the same fields as equals, each multiplied by 31, so equal objects always hash
     * alike. A field added to one must be added to the other.
     */
    override fun hashCode(): Int {
        var result = oauthResults.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + userType.hashCode()
        result = 31 * result + oauthVerifier.hashCode()
        result = 31 * result + proAccountUserDetails.hashCode()
        result = 31 * result + subscriptionData.hashCode()
        return result
    }

    override fun toString(): String {
        return "CompleteProData(oauthResults=$oauthResults, username=$username, password=$password, userType=$userType, oauthVerifier=$oauthVerifier, proAccountUserDetails=$proAccountUserDetails, subscriptionData=$subscriptionData)"
    }
}
