package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Same keys as ElraraSubscriptionResult, so one JSON body parses into either.
 */
data class ElraraSubscriptionResultClient(

    @Expose
    @SerializedName("status")
    var status: Boolean? = false,

    @Expose
    @SerializedName("entitlements")
    var entitlements: ArrayList<String> = arrayListOf()
)
