package com.zd.partnerapp.widget

import android.view.LayoutInflater
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.zd.partnerapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiStateViewTest {

    @Test
    fun switchesBetweenItsFourViews() {
        // The departures page's layout: a list as content, loading/empty/error from its attributes.
        val page = LayoutInflater.from(RuntimeEnvironment.getApplication())
            .inflate(R.layout.fragment_kd, null)
        val msv = page.findViewById<MultiStateView>(R.id.stateView)
        val states = MultiStateView.ViewState.values()
        val views = states.map { msv.getView(it) }
        views.forEach { assertNotNull(it) }
        assertEquals(page.findViewById<View>(R.id.rvKd), msv.getView(MultiStateView.ViewState.CONTENT))
        assertNotNull(msv.getView(MultiStateView.ViewState.ERROR)!!.findViewById<View>(R.id.btnRefresh))

        fun assertShown(state: MultiStateView.ViewState) {
            assertEquals(state, msv.viewState)
            states.forEachIndexed { i, s ->
                assertEquals(s.name, if (s == state) View.VISIBLE else View.GONE, views[i]!!.visibility)
            }
        }
        assertShown(MultiStateView.ViewState.LOADING)
        for (state in listOf(MultiStateView.ViewState.ERROR, MultiStateView.ViewState.EMPTY,
                MultiStateView.ViewState.CONTENT, MultiStateView.ViewState.LOADING)) {
            msv.viewState = state
            assertShown(state)
        }
    }
}
