/*
 * Relays pushed JSON objects to every current subscriber through one shared subject, created on
 * first use.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object PushDataBus {

    private val pushDataEvent by lazy { PublishSubject.create<JsonObject>() }

    fun pushData(data: JsonObject) {
        pushDataEvent.onNext(data)
    }

    fun observePushData(): Observable<JsonObject> = pushDataEvent.hide()
}
