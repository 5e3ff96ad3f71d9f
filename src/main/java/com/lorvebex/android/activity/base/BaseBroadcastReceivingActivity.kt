/*
 * Listens on the local broadcast bus for sync-finished events from onCreate until onDestroy and
 * passes each one to the onDataChanged hook on the main thread, so a subclass only overrides that
 * hook and never registers a receiver itself.
 */
package com.lorvebex.android.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.model.BaseFlags
import state.ActivityPresenter

/**
 * Holds one receiver for "com.lorvebex.android.sync_finished", registered in onCreate and
 * unregistered in onDestroy.
 */
abstract class BaseBroadcastReceivingActivity<AT : ActivityPresenter, FT : BaseFlags>() : BaseStateSavingActivity<AT, FT>() {
    private var dataChangeReceiver: BroadcastReceiver? = null

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                val mainHandler = Handler(Looper.getMainLooper())

                // Posting to the main looper lets a subclass touch views in onDataChanged. The
                // flag is false when the sender leaves out the "data_changed" extra.
                mainHandler.post {
                    onDataChanged(intent.getBooleanExtra("data_changed", false), intent)
                }

            }
        }
    }

    /**
     * Does nothing by default. The intent is passed along so an override can read other extras.
     */
    protected open fun onDataChanged(dataChanged: Boolean, intent: Intent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dataChangeReceiver = createReceiver()
        this.dataChangeReceiver = dataChangeReceiver
        dataChangeReceiver?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                it, IntentFilter("com.lorvebex.android.sync_finished")
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Null only if onCreate never ran. The field is not cleared after unregistering.
        dataChangeReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }
}
