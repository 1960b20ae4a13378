package com.galvinex.solat.parytime

import android.content.DialogInterface

import unnamed.DownloadTask

/**
 * Cancels the download when its progress dialog closes; finished or failed tasks are left alone.
 */
internal class TaskDismissListener(private val task: DownloadTask) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        if (task.isRunning) {
            task.cancel()
        }
    }
}
