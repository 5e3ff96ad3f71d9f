package com.lorvebex.android.utils

internal object ErrorLogCallback : y8.c_2<Throwable?> {
    override fun a(throwable: Throwable?) {
        // A null throwable throws here instead of being reported.
        logError(throwable!!)
    }
    private fun logError(e: Throwable) {
        CrashReporter.recordThrowable(e)
    }
}
