/*
 * Forwards each error emitted by an Rx stream to CrashReporter; a null throwable throws at the !!
 * assertion.
 */
package com.lorvebex.android.utils

import io.reactivex.functions.Consumer

internal object ErrorLogCallback : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {
        logError(throwable!!)
    }
    private fun logError(e: Throwable) {
        CrashReporter.recordThrowable(e)
    }
}
