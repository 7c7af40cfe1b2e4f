/*
 * An error consumer that ignores version-check failures: nothing is shown or rethrown.
 */
package com.vallenia.activity.ui.fragment.kt

import io.reactivex.functions.Consumer

internal object MyFragmentCheckVersionClosure3 : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        //do nothing
    }
}
