/*
 * Checks through Robolectric that choosing a font size on the font setting screen marks its button
 * as in use, makes that screen's text larger and carries over to a screen opened afterwards.
 */
package dalsanex.ixrovik.core.font

import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.settings.FontSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontSizeTest {

    /**
     * Each call builds a new activity instance and takes it through create, start and resume.
     */
    private fun open() = Robolectric.buildActivity(FontSettingActivity::class.java).setup().get()

    @Test
    fun chosenFontSizeScalesThisScreenAndTheNextOne() {
        val screen = open()
        val button = screen.findViewById<TextView>(R.id.btn_use_xl_font_size)
        // textSize is a float in pixels, so sizes are compared with a 0.5 tolerance.
        assertEquals(16f, button.textSize, 0.5f)

        button.performClick()
        assertFalse(button.isEnabled)
        assertEquals("正在使用", button.text.toString())
        assertEquals(18f, button.textSize, 0.5f)

        // A fresh instance shows the chosen size on another button, so the choice lasts beyond the
        // first screen.
        val next = open().findViewById<TextView>(R.id.btn_use_m_font_size)
        assertEquals(18f, next.textSize, 0.5f)
    }
}
