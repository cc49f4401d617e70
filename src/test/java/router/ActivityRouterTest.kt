package router

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import dalsanex.ixrovik.router.exception.ActivityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityRouterTest {

    @Test
    fun boundTypeGivesItsScreen_unboundTypeThrows() {
        val ctx = RuntimeEnvironment.getApplication()
        ActivityRouter.bindClass("9001", Activity::class.java)

        assertTrue(ActivityRouter.canOpen("9001"))
        assertEquals(Activity::class.java.name, ActivityRouter.createIntent(ctx, "9001").component?.className)

        assertFalse(ActivityRouter.canOpen("9002"))
        try {
            ActivityRouter.createIntent(ctx, "9002")
            throw AssertionError("an unbound type must throw")
        } catch (e: ActivityException) {
            assertEquals("activity://9002", e.message)
        }
    }
}
