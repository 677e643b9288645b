/*
 * Checks that StringUtils.appendExceptionLabel, given a RecyclerView and a builder, appends
 * exactly what RecyclerView's private exceptionLabel returns, which the test reaches by
 * reflection.
 */
package app.text

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The exception label, built from public calls, reads as RecyclerView's own. */
@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    @Test
    fun exceptionLabelMatchesRecyclerViews() {
        val view = RecyclerView(RuntimeEnvironment.getApplication())
        // Both labels are taken with a layout manager attached, so both sides describe the same
        // view state.
        view.layoutManager = LinearLayoutManager(view.context)
        val own = RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }.invoke(view)
        assertEquals("Error:$own", StringUtils.appendExceptionLabel(view, StringBuilder("Error:")))
    }
}
