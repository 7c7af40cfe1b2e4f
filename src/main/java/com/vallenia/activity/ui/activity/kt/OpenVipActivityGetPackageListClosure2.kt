/*
 * Turns the package-list response into the opening state of the purchase screen. It first
 * dismisses the loading dialog. On code 1 with a non-empty list, it keeps the list on the activity
 * and copies each entry into packList2. Each entry whose recommend is "1" is marked checked and
 * pushes its id, prices and name into the activity's summary views and the App purchase fields. It
 * then builds a PackageListAdapter over the same list and attaches it. Any other outcome shows a
 * toast.
 */
package com.vallenia.activity.ui.activity.kt

import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.vallenia.App
import com.vallenia.R
import com.vallenia.bean.PackageListBean
import com.vallenia.utils.MyToastUtils

import io.reactivex.functions.Consumer

import java.math.BigDecimal

internal class OpenVipActivityGetPackageListClosure2(val activity: OpenVipActivity) : Consumer<PackageListBean?> {
    override fun accept(bean: PackageListBean?) {
        activity.dismissDialog()
        if (bean != null) {
            if (bean.code == 1) {
                // A null or empty data list counts as a failed load, so no adapter is created at
                // all.
                if (bean.data != null && bean.data.size > 0) {
                    activity.packList = bean.data
                    for (data in activity.packList) {
                        activity.packList2.add(data)
                        // Each recommended entry is checked, but the App fields and packId are
                        // overwritten in list order. If two entries are recommended, both rows
                        // render as selected and the later one becomes the purchase.
                        if ("1" == data.recommend) {
                            data.isIscheck = true
                            activity.packId = data.id
                            activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = data.money
                            activity.findViewById<TextView>(R.id.tv_yuanjia_sure).text = "原价：" + data.market_price
                            activity.findViewById<TextView>(R.id.tv_yuanjia_sure)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                            activity.findViewById<TextView>(R.id.tv_jiage_sure).text = data.money+"元/"+data.exptime_text
                            // BigDecimal throws a NumberFormatException if money is not a plain
                            // decimal string.
                            App.payMoney = BigDecimal(data.money)
                            // This branch only ever sets isSuperPack to true and never clears it.
                            // A true value left over from an earlier load therefore survives.
                            if ("13" == data.id) {
                                App.isSuperPack = true
                            }
                            App.goodsId = data.id
                            App.goodsName = data.name
                            App.goodsNumber = 1
                        }
                    }
                    // The adapter is built after the loop, so the checked flags set above are
                    // already in place when rows first bind. The consumer is passed in so the
                    // adapter can reach the activity.
                    activity.mAdapter = PackageListAdapter(this, R.layout.item_buy_pack_list1, activity.packList)
                    activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv).adapter = activity.mAdapter
                } else {
                    MyToastUtils.showToast("没有获取到套餐信息!")
                }
            } else {
                MyToastUtils.showToast(bean.msg)
            }
        } else {
            MyToastUtils.showToast("服务异常!")
        }
    }

}
