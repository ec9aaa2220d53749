/*
 * Lets the user type a formula in X on an on-screen keypad, checks it, and then opens the Graph
 * fragment. Each keypad button inserts its text at the cursor of txt1, and the delete and clear
 * buttons edit the text directly. The main button strips spaces, evaluates the formula once at X =
 * -2.0 through Expression, and on success saves it under "mystr" in the "equamath" preferences
 * before replacing the container with Graph. If an interstitial ad requested in onCreateView has
 * loaded by then, it is shown first and the navigation runs from its callbacks.
 */
package com.obtario.equamathsamsung

import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class Formule : Fragment() {
    /**
     * Holds the loaded interstitial. It is null until the load callback succeeds, after a failed
     * load, and after the ad has been shown, and at button press it decides whether navigation
     * waits on the ad.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    private var mystr = ""
    val From_Expression = Expression()
    val numbers = ".0123456789-E"
    val function = arrayListOf("sin", "cos", "asn", "acs", "tan", "atn", "ctn", "abs", "lgn", "exp", "rcn")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_keyboard, container, false)
        var adRequest = AdRequest.Builder().build()
        // Loading is asynchronous and happens only here, once per view creation. A press before
        // the ad arrives, or after one ad has been shown, navigates without an ad.
        InterstitialAd.load(
            activity,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        val txt1 = view.findViewById<View>(R.id.txt1) as EditText
        txt1.requestFocus()
        // Keep the system keyboard hidden; input comes from the on-screen buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            txt1.showSoftInputOnFocus = false
        } else {
           (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(txt1.windowToken,0)
        }
        // Tapping the field clears the red error state left by a failed check: any "(error)" text
        // is removed and the colour goes back to blue.
        txt1.setOnClickListener {
            val error = txt1.text.toString()
            if (error.contains("(error)")) {
                txt1.setText(error.replace("(error)", ""))
                txt1.setTextColor(Color.BLUE)
            }
            txt1.setTextColor(Color.BLUE)
        }
        txt1.setTextIsSelectable(true)
        val btn = view.findViewById<View>(R.id.btn) as Button
        val grl = view.findViewById<View>(R.id.grl) as LinearLayout
        val btn1 = view.findViewById<View>(R.id.btn1) as Button
        val btn2 = view.findViewById<View>(R.id.btn2) as Button
        val btn3 = view.findViewById<View>(R.id.btn3) as Button
        val btn4 = view.findViewById<View>(R.id.btn4) as Button
        val btn5 = view.findViewById<View>(R.id.btn5) as Button
        val btn6 = view.findViewById<View>(R.id.btn6) as Button
        val btn7 = view.findViewById<View>(R.id.btn7) as Button
        val btn8 = view.findViewById<View>(R.id.btn8) as Button
        val btn9 = view.findViewById<View>(R.id.btn9) as Button
        val btn10 = view.findViewById<View>(R.id.btn10) as Button
        val btn11 = view.findViewById<View>(R.id.btn11) as Button
        val btn12 = view.findViewById<View>(R.id.btn12) as Button
        val btn13 = view.findViewById<View>(R.id.btn13) as Button
        val btn14 = view.findViewById<View>(R.id.btn14) as Button
        val btn15 = view.findViewById<View>(R.id.btn15) as Button
        val btn16 = view.findViewById<View>(R.id.btn16) as Button
        val btn17 = view.findViewById<View>(R.id.btn17) as Button
        val btn18 = view.findViewById<View>(R.id.btn18) as Button
        val btn19 = view.findViewById<View>(R.id.btn19) as Button
        val btn20 = view.findViewById<View>(R.id.btn20) as Button
        val btn21 = view.findViewById<View>(R.id.btn21) as Button
        val btn22 = view.findViewById<View>(R.id.btn22) as Button
        val btn23 = view.findViewById<View>(R.id.btn23) as Button
        val btn24 = view.findViewById<View>(R.id.btn24) as Button
        val btn25 = view.findViewById<View>(R.id.btn25) as Button
        val btn26 = view.findViewById<View>(R.id.btn26) as Button
        val btn27 = view.findViewById<View>(R.id.btn27) as Button
        val btn28 = view.findViewById<View>(R.id.btn28) as Button
        val btn29 = view.findViewById<View>(R.id.btn29) as Button
        val btn30 = view.findViewById<View>(R.id.btn30) as Button
        val btn31 = view.findViewById<View>(R.id.btn31) as Button
        val btn32 = view.findViewById<View>(R.id.btn32) as Button

        // Every keypad button inserts at selectionStart and leaves any selected text in place.
        // Function keys insert a whole call with X as the argument, so tapping sin with the cursor
        // at the end of "1+" gives "1+sin(X)".
        btn1.setOnClickListener { txt1.text.insert(txt1.selectionStart, "sin(X)") }
        btn2.setOnClickListener { txt1.text.insert(txt1.selectionStart, "cos(X)") }
        btn3.setOnClickListener { txt1.text.insert(txt1.selectionStart, "tan(X)") }
        btn4.setOnClickListener { txt1.text.insert(txt1.selectionStart, "ctn(X)") }
        btn5.setOnClickListener { txt1.text.insert(txt1.selectionStart, "lgn(X)") }
        btn6.setOnClickListener { txt1.text.insert(txt1.selectionStart, "asn(X)") }
        btn7.setOnClickListener { txt1.text.insert(txt1.selectionStart, "acs(X)") }
        btn8.setOnClickListener { txt1.text.insert(txt1.selectionStart, "atn(X)") }
        btn9.setOnClickListener { txt1.text.insert(txt1.selectionStart, "abs(X)") }
        btn10.setOnClickListener { txt1.text.insert(txt1.selectionStart, "exp(X)") }
        btn11.setOnClickListener { txt1.text.insert(txt1.selectionStart, "1") }
        btn12.setOnClickListener { txt1.text.insert(txt1.selectionStart, "4") }
        btn13.setOnClickListener { txt1.text.insert(txt1.selectionStart, "7") }
        btn14.setOnClickListener { txt1.text.insert(txt1.selectionStart, "+") }
        btn15.setOnClickListener { txt1.text.insert(txt1.selectionStart, "×") }
        btn16.setOnClickListener { txt1.text.insert(txt1.selectionStart, "2") }
        btn17.setOnClickListener { txt1.text.insert(txt1.selectionStart, "5") }
        btn18.setOnClickListener { txt1.text.insert(txt1.selectionStart, "8") }
        btn19.setOnClickListener { txt1.text.insert(txt1.selectionStart, "-") }
        btn20.setOnClickListener { txt1.text.insert(txt1.selectionStart, "/") }
        btn21.setOnClickListener { txt1.text.insert(txt1.selectionStart, "3") }
        btn22.setOnClickListener { txt1.text.insert(txt1.selectionStart, "6") }
        btn23.setOnClickListener { txt1.text.insert(txt1.selectionStart, "9") }
        btn24.setOnClickListener { txt1.text.insert(txt1.selectionStart, "(") }
        btn25.setOnClickListener { txt1.text.insert(txt1.selectionStart, "√(X)") }
        btn26.setOnClickListener { txt1.text.insert(txt1.selectionStart, "X") }
        btn27.setOnClickListener { txt1.text.insert(txt1.selectionStart, "^") }
        btn28.setOnClickListener { txt1.text.insert(txt1.selectionStart, ")") }
        btn29.setOnClickListener { txt1.text.insert(txt1.selectionStart, ".") }
        btn30.setOnClickListener { txt1.text.insert(txt1.selectionStart, "0") }
        btn31.setOnClickListener { txt1.text.clear() }
        btn32.setOnClickListener {
            val cursorPosition = txt1.selectionStart
            // At position 0 there is nothing before the cursor, so the press does nothing.
            if (cursorPosition > 0) {
                val t = txt1.text.toString()
                // Deletes the single character before the cursor: for "cos(X)" with the cursor at
                // 6, removeRange(5, 6) leaves "cos(X". setText moves the cursor, so it is then put
                // back one place to the left.
                val t1 = t.removeRange(cursorPosition - 1, cursorPosition)
                txt1.setText(t1)
                txt1.setSelection(cursorPosition - 1)
            }
        }
        btn.setOnClickListener {
            // Spaces are stripped before both the emptiness test and the evaluation, so a field
            // holding only spaces is reported as empty.
            mystr = txt1.text.toString().replace(" ", "")
            if (mystr == "" || mystr == " ") {
                Toast.makeText(activity, "Erreur : Champ vide", Toast.LENGTH_LONG).show()
            } else {
                // A single trial evaluation at X = -2.0 serves as the validity check. The formula
                // is accepted only if isNumeric accepts this one result, so acceptance depends on
                // how the formula behaves at that point.
                val y = From_Expression.EvaluateWithVariable(mystr, -2.0)
                if (From_Expression.isNumeric(y)) {
                    // The accepted formula is written under "mystr" in the "equamath" preferences,
                    // the same key the table fragment reads to build its rows. apply() writes in
                    // the background.
                    val sharedpreferences = activity!!.getSharedPreferences("equamath", Context.MODE_PRIVATE)
                    val editor = sharedpreferences.edit()
                    editor.putString("mystr", mystr)
                    editor.apply()
                    val f2 = Graph()
                    // The transaction is begun before the ad decision and is captured by the ad
                    // callbacks, so the same replace-and-back-stack steps run whichever way the ad
                    // ends. It can be committed only once.
                    val transactionf2 = fragmentManager!!.beginTransaction()
                    // With an ad ready, navigation is deferred to the callbacks below; without
                    // one, the else branch commits at once.
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            // onAdShowedFullScreenContent has already committed the transaction
                            // and cleared mInterstitialAd; a second commit would throw.
                            override fun onAdDismissedFullScreenContent() {
                                if (mInterstitialAd == null) return
                                transactionf2.replace(R.id.container, f2)
                                transactionf2.addToBackStack("frag2")
                                transactionf2.commit()
                            }

                            // If the ad cannot be shown, the user still reaches Graph.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                transactionf2.replace(R.id.container, f2)
                                transactionf2.addToBackStack("frag2")
                                transactionf2.commit()
                            }

                            override fun onAdShowedFullScreenContent() {
                                transactionf2.replace(R.id.container, f2)
                                transactionf2.addToBackStack("frag2")
                                transactionf2.commit()
                                // Clearing the field after the commit is what makes the dismissal
                                // callback return early. Since no new ad is loaded here, later
                                // presses in this view navigate straight away.
                                mInterstitialAd = null
                            }
                        }
                        mInterstitialAd?.show(activity!!)
                    } else {
                        transactionf2.replace(R.id.container, f2)
                        transactionf2.addToBackStack("frag2")
                        transactionf2.commit()
                    }
                } else {
                    // On rejection the stripped formula is put back and shown in red; the field's
                    // click listener turns it blue again.
                    txt1.setText(mystr)
                    txt1.setTextColor(Color.RED)
                    Toast.makeText(activity, "Erreur : Fausse formule", Toast.LENGTH_LONG).show()
                }
            }
        }
        return view
    }
}
