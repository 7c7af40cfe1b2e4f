package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.BuyPackBean

import io.reactivex.functions.Function

// Falls back to an empty bean when the request fails
internal object OpenVipActivityGetBuyInForClosure : Function<Throwable, BuyPackBean> {
    /**
     * The throwable is discarded, so subscribers cannot tell a failed request from an empty
     * response.
     */
    override fun apply(throwable: Throwable): BuyPackBean {
        return BuyPackBean()
    }
}
