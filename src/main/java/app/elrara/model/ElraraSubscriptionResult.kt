/*
 * Gson model of a status flag and entitlement strings; absent keys leave false and an empty list.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraSubscriptionResult(

    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("entitlements")
    var entitlements: ArrayList<String> = arrayListOf())
