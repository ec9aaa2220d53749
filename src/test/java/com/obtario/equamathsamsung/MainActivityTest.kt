/*
 * Starts MainActivity under Robolectric, where setup() runs it through create, start and resume,
 * then checks that container holds a Formule fragment and that txt1 is in the view tree.
 */
package com.obtario.equamathsamsung

import android.widget.EditText
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheKeypadInContainer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = activity.fragmentManager.findFragmentById(R.id.container)
        assertTrue(shown is Formule)
        assertNotNull(activity.findViewById<EditText>(R.id.txt1))
    }
}
