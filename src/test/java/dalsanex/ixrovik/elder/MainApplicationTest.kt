/*
 * Checks that the application Robolectric creates is the one given back by MainApplication and
 * AppContext, and that two fixed id constants still equal the generated resource ids.
 */
package dalsanex.ixrovik.elder

import base.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun applicationStartsAndWiresItsContext() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MainApplication.getApplication())
        assertSame(app, AppContext.getContext())
        assertEquals("长辈听书", app.getString(R.string.app_name))
    }

    @Test
    fun hardCodedIdsKeepTheirValues() {
        // The constants are compared with the generated R values, so any shift in the generated
        // ids fails here.
        assertEquals(app.resource.ids.IdResources.firstResId, R.id.first_res_id)
        assertEquals(app.resource.ids.ValueResources.resId, R.integer.value_res_id)
    }
}
