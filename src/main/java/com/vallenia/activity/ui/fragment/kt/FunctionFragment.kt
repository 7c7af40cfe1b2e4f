/*
 * Fragment for the function screen, hosted by MainActivity. It inflates fragment_function,
 * stretches a spacer view to the device's status bar height, and wires two entries that launch
 * other screens. The search icon opens SearchActivity. The PDF edit entry opens FileListActivity
 * with a type and a title extra.
 */
package com.vallenia.activity.ui.fragment.kt

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.vallenia.R
import com.vallenia.activity.ui.activity.MainActivity
import com.vallenia.activity.ui.activity.kt.FileListActivity
import com.vallenia.activity.ui.activity.kt.SearchActivity
import com.vallenia.base.BaseFragment
import com.vallenia.utils.MyUtils

class FunctionFragment : BaseFragment() {
    /**
     * Stays null until onViewCreated assigns it. It is then used as the Intent context for both
     * buttons.
     */
    var mainActivity: MainActivity? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_function, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The as cast throws if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        // The height is written into the spacer's existing params object. This runs before the
        // first layout pass, so the new height takes effect when the view is measured.
        val params = this.view!!.findViewById<View>(R.id.layout_status_height)
            .getLayoutParams()
        // The spacer reserves exactly the status bar's height, pushing the content below the
        // status bar.
        params.height = MyUtils.getStatusBarHeight(mainActivity!!)
        this.view!!.findViewById<ImageView>(R.id.fragment_function_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(mainActivity, SearchActivity::class.java)
                    startActivity(intent)
                }
            })
        this.view!!.findViewById<TextView>(R.id.fragment_function_pdf_edit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(mainActivity, FileListActivity::class.java)
                    // Passes type "pdfedit" together with a display title for the list screen.
                    intent.putExtra("type", "pdfedit")
                    intent.putExtra("title", "PDF编辑")
                    startActivity(intent)
                }
            })
    }
}
