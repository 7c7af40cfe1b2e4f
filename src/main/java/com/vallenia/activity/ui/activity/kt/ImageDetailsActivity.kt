/*
 * Shows a horizontally swiped gallery of images passed in as a JSON list in the "data" intent
 * extra. onCreate sizes a spacer to the status bar height and parses the list into imageList. It
 * then sets the page counter to "1/N" and attaches a horizontal RecyclerView with PagerSnapHelper,
 * so each swipe settles on a single image. A scroll listener rewrites the counter from the first
 * visible position. The back button finishes the screen.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.ImageToPdfBean
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_image_details.*

class ImageDetailsActivity : BaseActivity<BasePresent>() {

    // Replaced in onCreate by the parsed list, which the adapter then displays directly.
    var imageList = mutableListOf<ImageToPdfBean>()


    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_details)

        val findViewById = findViewById<View>(R.id.layout_status_height)
        val layoutParams = findViewById.layoutParams
        // The spacer takes the status bar's height so content starts below it.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        // Anonymous TypeToken subclass keeps the generic element type for Gson.
        val type = object : com.google.gson.reflect.TypeToken<List<ImageToPdfBean>>() {

        }.type


        // Unchecked cast; the adapter below receives this same list.
        imageList = Gson().fromJson<Any>(intent.getStringExtra("data"),type) as MutableList<ImageToPdfBean>

        // The counter starts at page 1 even when the list is empty, giving "1/0".
        activity_image_details_page.setText("1/${imageList.size}")

        activity_image_details_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })



        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activity_image_details_rv.layoutManager = linearLayoutManager
        val pagerSnapHelper = PagerSnapHelper()
        // Snapping makes each fling stop on exactly one full-width item.
        pagerSnapHelper.attachToRecyclerView(activity_image_details_rv)
        activity_image_details_rv.adapter = object : BaseQuickAdapter<ImageToPdfBean,BaseViewHolder>(R.layout.item_image_details, imageList){
            override fun convert(helper: BaseViewHolder?, item: ImageToPdfBean?) {
                val imageView = helper?.getView<ImageView>(R.id.item_image_details_image)
                ImageLoadUtils.loadImage(item?.url, imageView, R.drawable.weizhi)
            }

        }

        activity_image_details_rv.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change, including idle after a snap. On the third of
                // five images, position 2 gives "3/5"; with nothing visible, -1 gives "0/N".
                val firstVisibleItemPostion = linearLayoutManager.findFirstVisibleItemPosition()
                activity_image_details_page.text = (firstVisibleItemPostion + 1).toString() + "/${imageList.size}"
            }
        })



    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
