/*
 * Cancels a download task when its dialog is dismissed, but only while the task is still running.
 */
package com.galvinex.solat.parytime

import android.content.DialogInterface

import com.liulishuo.filedownloader.BaseDownloadTask

internal class TaskDismissListener(private val task: BaseDownloadTask) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        if (task.isRunning) {
            task.cancel()
        }
    }
}
