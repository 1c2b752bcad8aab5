package unnamed

import com.google.gson.JsonObject

object PushDataBus {

    /**
     * Created on first use.
     */
    private val pushDataEvent by lazy { EventSubject.create<JsonObject>() }

    fun pushData(data: JsonObject) {
        pushDataEvent.onNext(data)
    }

    /**
     * Callers can only observe; publishing goes through pushData.
     */
    fun observePushData(): Observable<JsonObject> = pushDataEvent.hide()
}
