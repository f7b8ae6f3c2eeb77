/*
 * Gson model for a region's country, currency and locale strings, each null unless the JSON sets
 * it.
 */
package app.elrara.model

import com.google.gson.annotations.SerializedName

data class RegionResult(

	@field:SerializedName("country")
	var country: String? = null,

	@field:SerializedName("currency")
	var currency: String? = null,

	@field:SerializedName("locale")
	var locale: String? = null
)
