/*
 * Handles the order-list response for the activity. It closes the loading dialog, then takes one
 * of three outcomes: it fills the record count and list with rows from the response, it switches
 * to the empty-state layout, or it shows a toast. The activity's orderList is replaced before the
 * adapter is built over that same list, so the rows shown come from the latest response. For each
 * row, the status text selects one of three background drawables, and the epoch-second timestamps
 * are scaled to milliseconds before being formatted as dates.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.OrderListBean
import com.vallenia.utils.MyToastUtils
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat

/**
 * Holds the activity whose views and orderList field each response updates.
 */
internal class OrderRecordActivityGetListClosure2<T : Any>(private val activity: OrderRecordActivity) : Consumer<OrderListBean> {
    @Throws(Exception::class)
    override fun accept(orderListBean: OrderListBean?) {
        // Dismissing first closes the dialog on every outcome, including the toast branches below.
        activity.dismissDialog()
        if (orderListBean != null) {
            // Only code 1 counts as success; any other code shows the server's message instead.
            if (orderListBean.getCode() == 1) {
                if (orderListBean.getData() != null) {
                    // A null or empty row list is not an error here: it hides the list and shows
                    // the empty layout with no toast.
                    if (orderListBean.getData().getData() != null && orderListBean.getData().getData().size > 0) {
                        (activity.findViewById(R.id.activity_order_record_number) as TextView).text = "共" + orderListBean.getData().getTotal() + "条记录"
                        // This must be assigned before the adapter is created, because the adapter
                        // is given this same field as its data.
                        activity.orderList = orderListBean.getData().getData()
                        (activity.findViewById(R.id.activity_order_record_rv) as RecyclerView).visibility = View.VISIBLE
                        (activity.findViewById(R.id.activity_order_record_null) as LinearLayout).visibility = View.GONE
                        (activity.findViewById(R.id.activity_order_record_rv) as RecyclerView).adapter = object : BaseQuickAdapter<OrderListBean.Data.mData, BaseViewHolder>(R.layout.item_order_record_list, activity.orderList) {
                            // Runs once per visible row and binds the title, money, status, pay
                            // type, order number and the two time lines.
                            protected override fun convert(baseViewHolder: BaseViewHolder?, orderItem: OrderListBean.Data.mData?) {
                                baseViewHolder?.setText(R.id.item_order_record_list_title, orderItem?.name)
                                baseViewHolder?.setText(R.id.item_order_record_list_money, "¥" + orderItem?.money)
                                var tvStatus:TextView? = baseViewHolder?.getView<TextView>(R.id.item_order_record_list_status)
                                var tvPayType:TextView? = baseViewHolder?.getView<TextView>(R.id.item_order_record_list_type)
                                var tvCode:TextView? = baseViewHolder?.getView<TextView>(R.id.item_order_record_list_code)

                                // The match is exact on the server's status text; any other value,
                                // including null, falls through to the third drawable.
                                if (orderItem?.status == "使用中") {
                                    var drawable = ContextCompat.getDrawable(activity, R.drawable.order_shiyongzhong)
                                    tvStatus?.setBackground(drawable)
                                    tvStatus?.text = orderItem?.status
                                } else if (orderItem?.status == "待支付") {
                                    var drawable = ContextCompat.getDrawable(activity, R.drawable.order_daizhifu)
                                    tvStatus?.setBackground(drawable)
                                    tvStatus?.text = orderItem?.status
                                } else {
                                    var drawable = ContextCompat.getDrawable(activity, R.drawable.order_yiguoqi)
                                    tvStatus?.setBackground(drawable)
                                    tvStatus?.text = orderItem?.status
                                }

                                tvPayType?.setText("支付方式：" + orderItem?.paytype)
                                tvCode?.setText("订单号：" + orderItem?.order_id)

                                // timestamps are in seconds
                                var simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
                                var simpleDateFormatHHmm = SimpleDateFormat("yyyy/MM/dd HH:mm")
                                // For example, an exptime of 1600000000 seconds becomes
                                // 1600000000000 ms. The !! requires both exptime and createtime to
                                // be present.
                                var end = TimeUtils.millis2String(orderItem?.exptime!! * 1000, simpleDateFormat)
                                var start = TimeUtils.millis2String(orderItem?.createtime!! * 1000, simpleDateFormat)
                                // The same createtime is formatted twice: date-only as the start
                                // of the validity range, and with hours and minutes as the
                                // purchase time.
                                var buyTime = TimeUtils.millis2String(orderItem?.createtime!! * 1000, simpleDateFormatHHmm)

                                baseViewHolder?.setText(R.id.item_order_record_list_buytime, "购买时间：" + buyTime)
                                baseViewHolder?.setText(R.id.item_order_record_list_time, "有效期：" + start + " 到 " + end)
                            }
                        }
                    } else {
                        (activity.findViewById(R.id.activity_order_record_rv) as RecyclerView).visibility = View.GONE
                        (activity.findViewById(R.id.activity_order_record_null) as LinearLayout).visibility = View.VISIBLE
                    }
                } else {
                    // A success code with a null data wrapper is reported through the server
                    // message.
                    MyToastUtils.showToast(orderListBean.getMsg())
                }
            } else {
                MyToastUtils.showToast(orderListBean.getMsg())
            }
        } else {
            // A null response gets a fixed service-error text because there is no server message
            // to show.
            MyToastUtils.showToast("服务异常!")
        }
    }
}
