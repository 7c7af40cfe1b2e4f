/*
 * Renders each package row and turns a tap on a row into the current purchase. Binding writes the
 * title, price, period and struck-through market price. It shows the corner badge for recommended
 * items and picks the row background from isIscheck. Binding also copies row details into App
 * globals chosen by layout position. A click moves the single checked flag to the tapped row,
 * updates the activity's summary views and App purchase fields, then redraws the list. The
 * activity is reached through consumer.activity, and the list indexed on click is the same
 * packList the adapter displays.
 */
package com.vallenia.activity.ui.activity.kt

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.bean.PackageListBean

import java.math.BigDecimal

internal class PackageListAdapter(
    private val consumer: OpenVipActivityGetPackageListClosure2,
    layoutResId: Int,
    data: List<PackageListBean.Data>?
) :
    BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder?, item: PackageListBean.Data?) {
        holder?.setText(R.id.item_buy_pack_list_title, item?.name)

        holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)?.paint?.typeface =
            Typeface.DEFAULT_BOLD

        holder?.getView<TextView>(R.id.item_buy_pack_list_title)?.paint?.typeface =
            Typeface.DEFAULT_BOLD

        val yuanjia = holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)
        // These App fields are filled as a side effect of binding, so they only hold values for
        // rows that have been bound. Position 0 feeds the CJ fields and position 1 the Year
        // fields. Every later position writes the Week fields, so with more than three rows the
        // last one bound wins.
        if (holder!=null&&holder.getLayoutPosition()==0){
            App.CJtitle=item?.name
            // A limit of "0" means unlimited. Any other value, e.g. "5", becomes "5份/日".
            if ("0"==item?.file_limit_num){
                App.CJNumber="无限制"
            }else{
                App.CJNumber=item?.file_limit_num+"份/日"
            }
            App.cjYaer=item?.exptime_text
            App.cjSize=item?.file_maxsize

        }else if (holder!=null&&holder.getLayoutPosition()==1){
            App.Yeartitle=item?.name
            if ("0"==item?.file_limit_num){
                App.YearNumber="无限制"
            }else{
                App.YearNumber=item?.file_limit_num+"份/日"
            }
            App.yeartime=item?.exptime_text
            App.yearSize=item?.file_maxsize
            // Integer.valueOf throws if file_maxsize is not an integer string, so row 1 must carry
            // a numeric size.
            App.HintViplimit=Integer.valueOf(item?.file_maxsize)

        }else{
            App.WeekPrice=item?.money
            if ("0"==item?.file_limit_num){
                App.WeekNumber="无限制"
            }else{
                App.WeekNumber=item?.file_limit_num+"份/日"
            }
            App.WeekSize=item?.file_maxsize
            App.WeekDay=item?.exptime_text
            App.Weektitle=item?.name


        }

        holder?.setText(R.id.item_buy_pack_list_youhui, item?.money)

        holder?.setText(
            R.id.item_buy_pack_list_time,
            "元/"+item?.exptime_text
        )

        yuanjia?.setText(item?.market_price)
        yuanjia?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        val jiaobiao = holder?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
        val linLayout = holder?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)

        if ("1" == item?.recommend) {
            jiaobiao?.visibility = View.VISIBLE
        } else {
            jiaobiao?.visibility = View.GONE
        }
        // A null item throws here. Only the background changes with selection, because both
        // branches set the same text colour.
        if (item!!.isIscheck) {
            linLayout?.background =
                ContextCompat.getDrawable(consumer.activity, R.drawable.pack_select_bg)
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)
                ?.setTextColor(Color.parseColor("#0A3871"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit)
                ?.setTextColor(Color.parseColor("#0A3871"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_time)
                ?.setTextColor(Color.parseColor("#0A3871"))
        } else {
            linLayout?.background =
                ContextCompat.getDrawable(consumer.activity, R.drawable.pack_noselect_bg)
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)
                ?.setTextColor(Color.parseColor("#0A3871"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit)
                ?.setTextColor(Color.parseColor("#0A3871"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_time)
                ?.setTextColor(Color.parseColor("#0A3871"))
        }

        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both the item and its id must be non-null, or the click throws.
                consumer.activity.packId = item!!.id!!
                consumer.activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = item?.money
                consumer.activity.findViewById<TextView>(R.id.tv_yuanjia_sure).text = "原价：" + item?.market_price
                consumer.activity.findViewById<TextView>(R.id.tv_yuanjia_sure)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                consumer.activity.findViewById<TextView>(R.id.tv_jiage_sure).text = item?.money+"元/"+item?.exptime_text
                consumer.activity.modifiy(item?.name!!)
                App.payMoney = BigDecimal(item?.money)
                // Unlike the initial load, this assignment also resets isSuperPack to false when a
                // package other than "13" is chosen.
                App.isSuperPack = "13" == item?.id
                App.goodsId = item?.id
                App.goodsName = item?.name
                App.goodsNumber = 1
                // Selection is matched by index against the tapped row's position. For example,
                // tapping row 2 of four leaves only packList[2] checked and clears rows 0, 1 and
                // 3.
                for ((index, data) in consumer.activity.packList.withIndex()) {
                    data.isIscheck = holder?.getLayoutPosition() == index
                }
                // Calling notifyDataSetChanged while the RecyclerView is computing layout throws
                // an IllegalStateException. In that case the refresh is posted to run after the
                // current pass.
                if (consumer?.activity?.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.isComputingLayout!!) {
                    consumer?.activity?.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.post {
                        notifyDataSetChanged()
                    }
                } else {
                    notifyDataSetChanged()
                }
            }
        })
    }
}
