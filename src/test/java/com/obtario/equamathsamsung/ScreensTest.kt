/*
 * Drives the app's screens under Robolectric. It covers the keypad and formula field, and the
 * calculate button that saves the formula and swaps Formule for Graph. It also covers the graph
 * options that draw F, F' and F'' in turn, the value table and the store button. Each test clicks
 * views through tap, which then drains the main looper so that fragment transactions and posted
 * work finish before asserting. Drawings are checked by scanning the img bitmap for a colour, and
 * native graphics mode makes the pixels really render.
 */
package com.obtario.equamathsamsung

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already
     * through setup().
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A var because the table test replaces it after controller.recreate().
     */
    private var activity = controller.get()
    /**
     * A getter rather than a stored view, so it finds txt1 again in whichever activity is current.
     */
    private val txt1 get() = activity.findViewById<EditText>(R.id.txt1)

    /**
     * Runs everything queued on the main looper, such as committed fragment transactions, which do
     * not apply synchronously.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tap(id: Int) {
        activity.findViewById<TextView>(id).performClick()
        idle()
    }
    private fun shown() = activity.fragmentManager.findFragmentById(R.id.container)

    private fun openGraph(formula: String) {
        txt1.setText(formula)
        tap(R.id.btn)
    }

    /** Whether img's bitmap has a pixel close to the colour [c]. */
    private fun imageHas(c: Int): Boolean {
        // The cast assumes img holds a BitmapDrawable and throws otherwise; the scan stops at the
        // first matching pixel.
        val bmp: Bitmap = (activity.findViewById<ImageView>(R.id.img).drawable as BitmapDrawable).bitmap
        for (x in 0 until bmp.width) for (y in 0 until bmp.height) {
            val p = bmp.getPixel(x, y)
            // A tolerance of 40 per channel and alpha above 200 let blended edge pixels still
            // count as the colour.
            if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) < 40 &&
                Math.abs(Color.green(p) - Color.green(c)) < 40 && Math.abs(Color.blue(p) - Color.blue(c)) < 40) return true
        }
        return false
    }

    @Test
    fun keypadInsertsAtTheCursorClearsAndDeletes() {
        // btn1 inserts sin(X) at the cursor and leaves the cursor after the closing parenthesis,
        // at index 6.
        tap(R.id.btn1)
        assertEquals("sin(X)", txt1.text.toString())
        assertEquals(6, txt1.selectionStart)
        // With the cursor at 3, btn32 removes the character before it, giving si(X) with the
        // cursor at 2; btn15 then inserts × at that spot.
        txt1.setSelection(3)
        tap(R.id.btn32)
        assertEquals("si(X)", txt1.text.toString())
        assertEquals(2, txt1.selectionStart)
        tap(R.id.btn15)
        assertEquals("si×(X)", txt1.text.toString())
        // At position 0 there is nothing before the cursor, so btn32 leaves the text alone; btn31
        // then empties the field.
        txt1.setSelection(0)
        tap(R.id.btn32)
        assertEquals("si×(X)", txt1.text.toString())
        tap(R.id.btn31)
        assertEquals("", txt1.text.toString())
    }

    @Test
    fun tappingTheFieldDropsTheErrorMarkAndTurnsBlue() {
        // Tapping a field that ends in the (error) marker strips the marker and resets the colour
        // from red to blue.
        txt1.setText("X+(error)")
        txt1.setTextColor(Color.RED)
        tap(R.id.txt1)
        assertEquals("X+", txt1.text.toString())
        assertEquals(Color.BLUE, txt1.currentTextColor)
    }

    @Test
    fun calculateRefusesAnEmptyFieldAndAWrongFormula() {
        tap(R.id.btn)
        assertEquals("Erreur : Champ vide", ShadowToast.getTextOfLatestToast())
        // Spaces are stripped before the check, so the field shows abc; the formula is then
        // flagged red and Formule stays shown.
        openGraph("a bc")
        assertEquals("abc", txt1.text.toString())
        assertEquals(Color.RED, txt1.currentTextColor)
        assertEquals("Erreur : Fausse formule", ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is Formule)
    }

    @Test
    fun calculateSavesTheFormulaOpensTheGraphAndBackReturns() {
        openGraph("X^2")
        // Formule is expected to store the formula under the key mystr in the private equamath
        // preferences.
        val prefs = activity.getSharedPreferences("equamath", Context.MODE_PRIVATE)
        assertEquals("X^2", prefs.getString("mystr", null))
        assertTrue(shown() is Graph)
        // Graph was added to the back stack, so popping it brings back Formule with the formula
        // still in txt1.
        activity.fragmentManager.popBackStackImmediate()
        assertTrue(shown() is Formule)
        assertEquals("X^2", txt1.text.toString())
    }

    @Test
    fun calculateWithAnAdOpensTheGraphWhenTheAdShowsAndKeepsItOnDismissal() {
        // show reports the ad as shown at once through the callback Formule must set beforehand;
        // the !! fails the test if it was not set.
        val ad = object : InterstitialAd() {
            override fun show(activity: Activity) = fullScreenContentCallback!!.onAdShowedFullScreenContent()
        }
        (shown() as Formule).mInterstitialAd = ad
        openGraph("X^2")
        assertTrue(shown() is Graph)
        // Dismissal must neither pop nor replace the graph that opened when the ad showed.
        ad.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        idle()
        assertTrue(shown() is Graph)
        activity.fragmentManager.popBackStackImmediate()
        assertTrue(shown() is Formule)
    }

    @Test
    fun graphShowsTheFormulaAndTheAxes() {
        openGraph("X^2")
        assertEquals("F(x) = X^2", activity.findViewById<TextView>(R.id.t).text.toString())
        assertTrue(imageHas(Color.BLACK))
    }

    @Test
    fun fDrawsInBlue() {
        openGraph("X^2")
        // Opening the graph draws only the axes; the blue curve of F appears only after opt1.
        assertTrue(!imageHas(Color.BLUE))
        tap(R.id.opt1)
        assertTrue(imageHas(Color.BLUE))
    }

    @Test
    fun fPrimeNeedsFThenDrawsInRed() {
        openGraph("X^2")
        // opt2 before opt1 is refused with a toast, so F' needs F drawn first.
        tap(R.id.opt2)
        assertEquals("cliquer sur F(x) d'abord", ShadowToast.getTextOfLatestToast())
        tap(R.id.opt1)
        assertTrue(!imageHas(Color.RED))
        tap(R.id.opt2)
        assertTrue(imageHas(Color.RED))
    }

    @Test
    fun fSecondNeedsFPrimeThenDrawsInPurple() {
        openGraph("X^2")
        tap(R.id.opt1)
        // Likewise opt3 needs opt2 first; the checked colour is the purple of F''.
        tap(R.id.opt3)
        assertEquals("cliquer sur F'(x) d'abord", ShadowToast.getTextOfLatestToast())
        tap(R.id.opt2)
        assertTrue(!imageHas(Color.rgb(175, 9, 167)))
        tap(R.id.opt3)
        assertTrue(imageHas(Color.rgb(175, 9, 167)))
    }

    @Test
    fun tableListsFFromMinToMaxAndBackReturnsToTheGraph() {
        openGraph("2X")
        tap(R.id.opt4)
        fun checkRows() {
            val list = activity.findViewById<ListView>(android.R.id.list)
            // A header row followed by 100 values of X from -5 in steps of 0.1: row 4 is -5 +
            // 3×0.1 = -4.7 and row 100 is -5 + 99×0.1 = 4.9, so 5 is not listed. Whole numbers
            // print without .0.
            assertEquals(101, list.adapter.count)
            assertEquals(mapOf("Variable" to "X", "id" to "F(X)"), list.adapter.getItem(0))
            assertEquals(mapOf("Variable" to "-5", "id" to "-10"), list.adapter.getItem(1))
            assertEquals(mapOf("Variable" to "-4.7", "id" to "-9.4"), list.adapter.getItem(4))
            assertEquals(mapOf("Variable" to "4.9", "id" to "9.8"), list.adapter.getItem(100))
        }
        checkRows()
        // The table is a retained fragment: a rotation makes its view again.
        controller.recreate()
        // recreate() builds a new activity instance, so the field has to be refreshed.
        activity = controller.get()
        // Lets the retained table fragment attach its new view before the rows are read again.
        idle()
        checkRows()
        // The table sits above Graph on the back stack.
        activity.fragmentManager.popBackStackImmediate()
        assertTrue(shown() is Graph)
    }

    @Test
    fun acheterOpensTheStorePage() {
        openGraph("X")
        tap(R.id.acheter)
        // Robolectric records the started Intent instead of launching another app.
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The target is the store details page of a package other than this app's.
        assertEquals("https://play.google.com/store/apps/details?id=com.obtario.geometriefacile", started.dataString)
    }
}
