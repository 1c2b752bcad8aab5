package com.zd.corelibrary.event

import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SingleLiveEventTest {

    @Test
    fun eachValueIsDeliveredOnceToOneObserver() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val event = SingleLiveEvent<String>()
        val first = mutableListOf<String?>()
        val late = mutableListOf<String?>()
        // Both observers share one resumed owner, so both are active when values are set.
        event.observe(owner) { first += it }
        event.value = "x"
        // A later observer does not get the value already delivered, nor a new one taken by the first.
        event.observe(owner) { late += it }
        event.value = "y"
        assertEquals(listOf("x", "y"), first)
        assertEquals(emptyList<String?>(), late)
    }
}
