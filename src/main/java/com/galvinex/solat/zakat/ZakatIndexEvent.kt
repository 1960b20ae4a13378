package com.galvinex.solat.zakat

/**
 * Posted on the EventBus after a ZakatIndex was saved, so the overview adds or updates it.
 */
class ZakatIndexEvent(val index: ZakatIndex)
