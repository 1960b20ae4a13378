/*
 * Binds to the azan service and, once the binder arrives, asks it to play the sound for this
 * entity's prayer key; disconnection does nothing.
 */
package com.galvinex.solat.parytime

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.galvinex.solat.home.entity.PrayTimeEntity

class AzanServiceConnection(private val entity: PrayTimeEntity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val remoteService = IRemoteService.Stub.asInterface(service)
        remoteService.playPrayer(entity.key)
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }
}
