/*
 * Turns scanned file entries from the owning FileListActivity into FileInForBean records, driven
 * by the `what` code of each message it receives. Codes 1, 5 and 6 convert one source list and
 * save it as JSON in `spUtils`; 5 and 6 also refresh a tab label. Codes 2, 4 and 7 sort entries
 * into per-origin lists by path. Code 3 merges everything into `allFileList`, updates the counts,
 * and shows the list for the folder chosen by `selectMuLu`. Every branch reads and clears lists on
 * `owner`, so the order in which messages arrive decides what each branch sees.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.vallenia.R
import com.vallenia.bean.FileInForBean
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicReference

/**
 * The no-argument Handler constructor binds to the Looper of the thread that creates it. Messages
 * 3, 5 and 6 touch views, so this object must be built on the main thread.
 */
class FileListActivityHandlerClosure(val owner :FileListActivity):Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // A null message, or a `what` outside 1 to 7, matches no branch and is ignored.
        when(msg?.what){
            1 ->{
                // The target list is cleared first, so resending code 1 replaces the earlier
                // records instead of adding duplicates to them.
                owner.fileInForList2.clear()
                for(f in owner.files){
                    // Zero-length files are skipped entirely. A file that FileUtils reports as
                    // empty never produces a bean in any branch.
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        fileInForBean.ispwd=f.isPwd
                        fileInForBean.origin="微信"
                        owner.fileInForList2.add(fileInForBean)
                    }
                }

                val gson=Gson()
                val gs=gson.toJson(owner.fileInForList2)
                // The JSON array is stored under this key. An empty `files` list stores "[]"
                // rather than leaving the old value in place.
                owner.spUtils.put("weixinList",gs)
                // Clearing `owner.files` here means a later code 3 sees only entries added after
                // this message. The same list feeds both branches.
                owner.files.clear()

            }

            2 ->{
                owner.fileInForList3.clear()
                // `fileInForList3` is cleared first, but `appFileList`, `wxFileList`, `qqFileList`
                // and `ddFileList` are only appended to. They keep entries from earlier messages.
                for (f in owner.files2){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        // Each path is lowercased, and the first matching fragment picks the
                        // origin. For example, "/sdcard/Tencent/MicroMsg/Download/a.pdf" becomes
                        // "/sdcard/tencent/micromsg/download/a.pdf" and goes to `wxFileList`.
                        // Because it matches there, it is never tested against the later
                        // fragments.
                        if(f.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                            fileInForBean.origin="本App"
                            owner.appFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                            fileInForBean.origin="微信"
                            owner.wxFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                            fileInForBean.origin="QQ"
                            owner.qqFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                            fileInForBean.origin="钉钉"
                            owner.ddFileList.add(fileInForBean)
                        }else if(!f.file.name.toLowerCase().contains(".txt")){
                            owner.fileInForList3.add(fileInForBean)
                        }

                    }
                }
                // `files2` is emptied after sorting, so the same scan results are not classified
                // twice.
                owner.files2.clear()
            }
            // The same classification as code 2, applied to `files4`. Unmatched non-text files go
            // to `fileInForList5`, which code 6 and code 3 read later.
            4 ->{
                owner.fileInForList5.clear()
                for (f in owner.files4){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        if(f.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                            fileInForBean.origin="本App"
                            owner.appFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                            fileInForBean.origin="微信"
                            owner.wxFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                            fileInForBean.origin="QQ"
                            owner.qqFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                            fileInForBean.origin="钉钉"
                            owner.ddFileList.add(fileInForBean)
                        }else if(!f.file.name.toLowerCase().contains(".txt")){
                            owner.fileInForList5.add(fileInForBean)
                        }
                    }
                }
                owner.files4.clear()
            }
            // The same classification again, for `files7`. Its leftovers land in `fileInForList8`,
            // which no other branch here reads.
            7 ->{
                owner.fileInForList8.clear()
                for (f in owner.files7){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        if(f.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                            fileInForBean.origin="本App"
                            owner.appFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                            fileInForBean.origin="微信"
                            owner.wxFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                            fileInForBean.origin="QQ"
                            owner.qqFileList.add(fileInForBean)
                        }else if(f.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                            fileInForBean.origin="钉钉"
                            owner.ddFileList.add(fileInForBean)
                        }else if(!f.file.name.toLowerCase().contains(".txt")){
                            owner.fileInForList8.add(fileInForBean)
                        }
                    }
                }
                owner.files7.clear()
            }
            5 ->{
                owner.fileInForList6.clear()
                for (f in owner.files5){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        // Unlike codes 2, 4 and 7, this branch copies the `isPwd` flag. It also
                        // labels every record with one fixed origin instead of testing paths.
                        fileInForBean.ispwd=f.isPwd
                        fileInForBean.origin="QQ"
                        owner.fileInForList6.add(fileInForBean)
                    }
                }
                val gson=Gson()
                val gs=gson.toJson(owner.fileInForList6)
                // The records are saved under "qq2List" before the label below is updated.
                owner.spUtils.put("qq2List",gs)
                // This sum uses whatever `fileInForList3` holds from the last code 2. If code 2
                // has not run, only this branch's records are counted. The `+` builds a new
                // read-only List, which is copied with `toMutableList` before counting.
                val fileList=owner.fileInForList3+owner.fileInForList6
                val qqText=owner.findViewById<TextView>(R.id.activity_file_list_qq_text)
                // The label shows `getFileNumber` of the combined list inside parentheses. Code 3
                // later overwrites this text with a count taken from `qqFileList`.
                qqText.text="QQ文件("+ owner.getFileNumber(fileList.toMutableList())+")"
                owner.files5.clear()
            }

            // Mirrors code 5 for `files6`, saving under "weixin3List" and counting it together
            // with `fileInForList5` from code 4.
            6 ->{
                owner.fileInForList7.clear()
                for (f in owner.files6){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        fileInForBean.ispwd=f.isPwd
                        fileInForBean.origin="微信"
                        owner.fileInForList7.add(fileInForBean)
                    }
                }
                val gson=Gson()
                val gs=gson.toJson(owner.fileInForList7)
                owner.spUtils.put("weixin3List",gs)
                val fileList=owner.fileInForList5+owner.fileInForList7
                val wxText=owner.findViewById<TextView>(R.id.activity_file_list_weixin_text)
                // Code 3 overwrites this label as well, using `wxFileList` alone.
                wxText.text="微信文件("+ owner.getFileNumber(fileList.toMutableList())+")"
                owner.files6.clear()
            }

            3 ->{
                // Rebuild the combined list and refresh the list shown for the selected folder
                owner.allFileList.clear()
                // This reads `owner.files` again. If code 1 ran first and cleared it, only entries
                // added since then are merged here.
                for (f in owner.files){
                    if(FileUtils.getFileLength(f.file)>0){
                        val  fileInForBean=FileInForBean()
                        fileInForBean.name=f.file.name
                        fileInForBean.path=f.file.absolutePath
                        fileInForBean.time=f.file.lastModified()
                        fileInForBean.size=FileUtils.getFileLength(f.file)
                        if(f.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                            fileInForBean.origin="本App"
                            // Before adding, each branch scans the whole target list and compares
                            // lowercased paths. "/A/x.pdf" and "/a/X.PDF" therefore count as the
                            // same file, and a file already added by codes 2, 4 or 7 is not added
                            // twice.
                            var isHave=false
                            for (item in owner.appFileList){
                                if(item.path.toLowerCase()==fileInForBean.path.toLowerCase()){
                                    isHave=true
                                }
                            }
                            if(!isHave){
                                owner.appFileList.add(fileInForBean)
                            }
                        }else if(f.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                            fileInForBean.origin="微信"
                            var isHave=false
                            for (item in owner.wxFileList){
                                if(item.path.toLowerCase()==fileInForBean.path.toLowerCase()){
                                    isHave=true
                                }
                            }
                            if(!isHave){
                                owner.wxFileList.add(fileInForBean)
                            }
                        }else if(f.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                            fileInForBean.origin="QQ"
                            var isHave=false
                            for (item in owner.qqFileList){
                                if(item.path.toLowerCase()==fileInForBean.path.toLowerCase()){
                                    isHave=true
                                }
                            }
                            if(!isHave){
                                owner.qqFileList.add(fileInForBean)
                            }
                        }else if(f.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                            fileInForBean.origin="钉钉"
                            var isHave=false
                            for (item in owner.ddFileList){
                                if(item.path.toLowerCase()==fileInForBean.path.toLowerCase()){
                                    isHave=true
                                }
                            }
                            if(!isHave){
                                owner.ddFileList.add(fileInForBean)
                            }
                        }else if(!f.file.name.toLowerCase().contains(".txt")){
                            // Unmatched files are checked against `fileInForList3` and
                            // `fileInForList5`, because those lists are appended in full just
                            // below. A match would otherwise appear twice in `allFileList`.
                            var isHave=false
                            for (item in owner.fileInForList3+owner.fileInForList5){
                                if(item.path.toLowerCase()==fileInForBean.path.toLowerCase()){
                                    isHave=true
                                }
                            }
                            if(!isHave){
                                owner.allFileList.add(fileInForBean)
                            }
                        }
                    }
                }
                // After the loop, `allFileList` holds the new unmatched files, then lists 3 and 5,
                // then all four per-origin lists. If every list has two entries, the total is 2 +
                // 2 + 2 + 4×2 = 14.
                owner.allFileList.addAll(owner.fileInForList3)
                owner.allFileList.addAll(owner.fileInForList5)
                owner.allFileList.addAll(owner.appFileList)
                owner.allFileList.addAll(owner.wxFileList)
                owner.allFileList.addAll(owner.qqFileList)
                owner.allFileList.addAll(owner.ddFileList)
                // `files` is cleared only after its entries are merged, so resending code 3 does
                // not re-add them.
                owner.files.clear()
                val allText=owner.findViewById<TextView>(R.id.activity_file_list_all_texts)
                // All three labels are rebuilt here from the merged and per-origin lists. This
                // replaces the counts that codes 5 and 6 wrote.
                allText.text="全部文件("+ owner.getFileNumber(owner.allFileList)+")"
                val wxText=owner.findViewById<TextView>(R.id.activity_file_list_weixin_text)
                wxText.text="微信文件("+ owner.getFileNumber(owner.wxFileList)+")"
                val qqText=owner.findViewById<TextView>(R.id.activity_file_list_qq_text)
                qqText.text="QQ文件("+ owner.getFileNumber(owner.qqFileList)+")"
                // The reference starts as an empty list. A `selectMuLu` value other than 1 to 4
                // keeps it empty, so the no-file view is shown.
                val fileList=AtomicReference<MutableList<FileInForBean>?>(mutableListOf())
                if (owner.selectMuLu == 1){
                    fileList.set(owner.sort(owner.allFileList))
                }else if (owner.selectMuLu ==2){
                    fileList.set(owner.sort(owner.wxFileList))
                }else if (owner.selectMuLu ==3){
                    fileList.set(owner.sort(owner.qqFileList))
                }else if (owner.selectMuLu ==4){
                    fileList.set(owner.sort(owner.ddFileList))
                }
                // `owner.sort` may return null under this type. The `!!` then throws instead of
                // showing an empty state.
                if(fileList.get()!!.size>0){
                    val rvLayout=owner.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout)
                    // Visibility changes only when the current state differs. The list and no-file
                    // layouts are always switched together, so exactly one of them stays visible.
                    if(rvLayout.visibility==View.GONE){
                        owner.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.VISIBLE
                        owner.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.GONE
                    }
                }else{
                    val rvLayout=owner.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout)
                    if(rvLayout.visibility==View.VISIBLE){
                        owner.findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.GONE
                        owner.findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.VISIBLE
                    }
                }
                // `showList` is pointed at the same list object given to the adapter, not a copy.
                owner.showList=fileList.get()!!
                // The adapter is created and attached only once. It receives this handler, the
                // reference and the list, and later messages only push new data into it.
                if(owner.mAdapter==null){
                    owner.mAdapter=FileListActivityHandlerHandleMessageClosure1x8(this,fileList,R.layout.item_files_list3,fileList.get()!!)
                    val recyclerView=owner.findViewById<RecyclerView>(R.id.activity_file_list_rv)
                    recyclerView.adapter=owner.mAdapter
                }else{
                    owner.mAdapter?.setNewData(fileList.get())
                }
                // The dialog is dismissed only here, so it stays open until a code 3 message has
                // been handled.
                owner.dismissDialog()
            }

        }

    }
}
