// Plain stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves; no speech service is
// available, so nothing is recorded or scored. Callbacks are synchronous, on the caller's thread.
package com.iflytek.cloud

import android.content.Context
import android.os.Bundle

object SpeechUtility {
    /** Nothing to set up: there is no service to connect to. */
    @JvmStatic
    fun createUtility(context: Context, params: String) {
    }
}

object Setting {
    /** No service, so no service log to show. */
    @JvmStatic
    fun setShowLog(show: Boolean) {
    }
}

fun interface InitListener {
    fun onInit(code: Int)
}

interface EvaluatorListener {
    fun onResult(result: EvaluatorResult, isLast: Boolean)
    fun onError(error: SpeechError)
    fun onBeginOfSpeech()
    fun onEndOfSpeech()
    fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle)
    fun onVolumeChanged(volume: Int, data: ByteArray)
}

class EvaluatorResult(val resultString: String)

class SpeechError(val errorDescription: String)

class SpeechEvaluator private constructor() {
    private val parameters = HashMap<String, String>()
    private var text = ""
    private var listener: EvaluatorListener? = null

    fun setParameter(key: String, value: String) {
        parameters[key] = value
    }

    /** Reports onBeginOfSpeech; params (extra per-call parameters) are not used. */
    fun startEvaluating(text: String, params: String?, listener: EvaluatorListener) {
        this.text = text
        this.listener = listener
        listener.onBeginOfSpeech()
    }

    /** Reports onEndOfSpeech, then the last result: the text and the category and language set, no score. */
    fun stopEvaluating() {
        val current = listener ?: return
        listener = null
        current.onEndOfSpeech()
        val result = listOf("category", "language").fold("text=$text") { acc, key ->
            parameters[key]?.let { "$acc;$key=$it" } ?: acc
        }
        current.onResult(EvaluatorResult(result), true)
    }

    fun destroy() {
        listener = null
        parameters.clear()
    }

    companion object {
        /** Reports onInit(0) (success) to the listener at once. */
        @JvmStatic
        fun createEvaluator(context: Context, listener: InitListener?): SpeechEvaluator {
            listener?.onInit(0)
            return SpeechEvaluator()
        }
    }
}
