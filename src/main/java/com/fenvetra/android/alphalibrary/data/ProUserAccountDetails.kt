/*
 * Holds a pro user's name, email and two plan strings, and is Serializable so it can be stored
 * inside CompleteProData. Equals and hashCode cover all four fields, including the private plans,
 * which keeps the containing object's value equality consistent.
 */
package com.fenvetra.android.alphalibrary.data

import java.io.Serializable

class ProUserAccountDetails: Serializable {

    var fullUsername: String = ""

    var fullUserEmail: String = ""

    /**
     * There is no setter here, so code outside this class cannot change either plan field, yet
     * both still take part in equality and hashing.
     */
    private var fullUserPlan1: String = ""

    private var fullUserPlan2: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProUserAccountDetails) return false

        if (fullUsername != other.fullUsername) return false
        if (fullUserEmail != other.fullUserEmail) return false
        if (fullUserPlan1 != other.fullUserPlan1) return false
        if (fullUserPlan2 != other.fullUserPlan2) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fullUsername.hashCode()
        result = 31 * result + fullUserEmail.hashCode()
        result = 31 * result + fullUserPlan1.hashCode()
        result = 31 * result + fullUserPlan2.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProUserAccountDetails(fullUsername=$fullUsername, fullUserEmail=$fullUserEmail, fullUserPlan1=$fullUserPlan1, fullUserPlan2=$fullUserPlan2)"
    }
}
