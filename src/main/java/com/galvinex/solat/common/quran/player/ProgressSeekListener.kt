/*
 * Turns user drags on a seek bar into a fractional seek on the shared QuranPlayer instance, and
 * ignores progress changes made from code.
 */
package com.galvinex.solat.common.quran.player

import android.widget.SeekBar

import com.galvinex.solat.component.QuranPlayer

class ProgressSeekListener internal constructor() : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        if (fromUser && seekBar != null) {
            // The thumb position becomes a fraction of max: progress 50 on max 200 seeks to 0.25.
            QuranPlayer.getInstance().seekToFraction(progress.toFloat() / seekBar.max)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
