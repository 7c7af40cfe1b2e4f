/*
 * Click listener that flips the files fragment's RecyclerView between a list view and a grid view.
 * It reads the fragment's moshi flag, writes the new mode back, and then swaps five things to
 * match: the toggle icon, the padding, the layout manager, the item decoration and the adapter.
 * Both adapters are built over the same filesFragment.fileList, so switching modes changes only
 * how the files look, not which files are shown. The fragment's view and activity must both exist
 * when the click arrives, because each is dereferenced with !!.
 */
package com.vallenia.activity.ui.fragment.kt

import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.vallenia.R

class FilesFragmentOnViewCreatedClosure6(
    val filesFragment: FilesFragment,
    private val gridLayoutManager: GridLayoutManager,
    private val linearLayoutManager: LinearLayoutManager
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only moshi == 1 counts as list mode and switches to grid. Any other value, including 2,
        // goes to the else branch and switches back to list.
        if (filesFragment.moshi == 1) {
            //切换列表模式-网格
            filesFragment.moshi = 2
            // The grid-mode icon is files_moshi1 and the list-mode icon is files_moshi. Both are
            // loaded through the application context.
            filesFragment.view!!
                .findViewById<ImageView>(R.id.fragment_files_moshi)
                .setImageDrawable(
                    ActivityCompat.getDrawable(
                        filesFragment.activity!!.applicationContext,
                        R.drawable.files_moshi1
                    )
                )
            // Grid mode adds 14dp on each side and 7dp at the bottom. For example, on a screen
            // with density 2, ConvertUtils.dp2px turns 14dp into about 28px.
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(
                ConvertUtils.dp2px(14f),
                0,
                ConvertUtils.dp2px(14f),
                ConvertUtils.dp2px(7f)
            )
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                .setLayoutManager(gridLayoutManager)
            // Each branch removes the other mode's decoration before adding its own. Alternating
            // clicks therefore leave exactly one decoration attached instead of stacking them.
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                ?.removeItemDecoration(filesFragment.itemDecoration1)
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                ?.addItemDecoration(filesFragment.itemDecoration2)
            // The grid adapter uses item_files_list2 and receives this listener. The list adapter
            // receives the fragment itself.
            filesFragment.mAdapter = FilesFragmentOnViewCreatedClosure6x1(
                this@FilesFragmentOnViewCreatedClosure6,
                R.layout.item_files_list2,
                filesFragment.fileList
            )
            // mAdapter is assigned before it is attached, so other code that reads mAdapter sees
            // the adapter currently on screen.
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                .setAdapter(filesFragment.mAdapter)
        } else {
            //切换列表模式-列表
            filesFragment.moshi = 1
            filesFragment.view!!
                .findViewById<ImageView>(R.id.fragment_files_moshi)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        filesFragment.activity!!.applicationContext,
                        R.drawable.files_moshi
                    )
                )
            // List mode clears all padding so rows run edge to edge.
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                .setPadding(
                    0,
                    0,
                    0,
                    0
                )
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                .setLayoutManager(linearLayoutManager)
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                ?.removeItemDecoration(filesFragment.itemDecoration2)
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                ?.addItemDecoration(filesFragment.itemDecoration1)
            // The list adapter uses item_files_list1 over the same fileList.
            filesFragment.mAdapter = FilesFragmentOnViewCreatedClosure6x2(
                filesFragment,
                R.layout.item_files_list1,
                filesFragment.fileList
            )
            filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                .setAdapter(filesFragment.mAdapter)
        }
    }
}
