/*
 * Gson TypeToken that captures the generic List<FileInForBean> type so a JSON array can be turned
 * into that list.
 */
package com.vallenia.activity.ui.activity.kt

import com.vallenia.bean.FileInForBean
import com.google.gson.reflect.TypeToken

internal class OtherFileActivityOnCreateTurnsTypeClosure : TypeToken<List<FileInForBean>>()
