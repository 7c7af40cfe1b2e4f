/*
 * Gson type token holding List<FilesListBean.Data.mData>, so JSON arrays parse despite erasure.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FilesListBean
import com.google.gson.reflect.TypeToken

class FilesOperateActivityOnCreateTurnsTypeClosure : TypeToken<List<FilesListBean.Data.mData>>() {

}
