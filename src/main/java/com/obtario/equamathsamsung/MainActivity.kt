/*
 * Loads activity_main and, only on a fresh start, adds Formule to container; after recreation the
 * fragment manager restores it.
 */
package com.obtario.equamathsamsung

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.container, Formule()).commit()
        }
    }
}
