/*
 * Shows a two-column table of X and F(X) for the formula saved under "mystr", with X stepping by
 * 0.1 from the saved minimum up to, but not including, the saved maximum. onCreateView reads the
 * preferences, resets the rows with init_map, evaluates each X through Expression and binds the
 * rows to a SimpleAdapter.
 */
package com.obtario.equamathsamsung

import android.app.ListFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter

class variable_array : ListFragment()  {
    var  i: Int = 0
    val arrayList= ArrayList<Map<String, String>>()
    var map = HashMap<String, String>()
    var interval_max = -5
    var interval_min = 5
    val From_Expression = Expression()
    var get_mystr =""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val v =  inflater.inflate(R.layout.fragment_variable_array, container, false)
        val prefs = activity?.getSharedPreferences("equamath",Context.MODE_PRIVATE)
        get_mystr = prefs?.getString("mystr", "").toString()
        // Without stored bounds the range is -5 to 5.
        interval_min = prefs?.getInt("min",-5)!!
        interval_max = prefs.getInt("max",5)
        init_map()
        // One row per tenth: a min of -5 and a max of 5 give 100 rows, and row i = 13 has X = (-50
        // + 13) / 10.0 = -3.7.
        val max_loop = ((interval_max - interval_min) * 10)
        while (i < max_loop) {
            // X is computed from whole tenths, so it lands on the decimal value itself.
            val x_value = (interval_min * 10 + i) / 10.0
            val y_value = From_Expression.EvaluateWithVariable(get_mystr, x_value).toDouble()
            val sortie1 = From_Expression.format_decimal(x_value.toString())
            val sortie2 = From_Expression.format_decimal(y_value.toString())
            // Each row gets a fresh map, because the list keeps references and reusing one map
            // would make every row show the last values.
            map = HashMap()
            map["Variable"] = sortie1
            map["id"] = sortie2
            arrayList.add(map)
            i++
        }
        val adapter = SimpleAdapter(
            activity, arrayList, R.layout.variable_arrow_texts,
            arrayOf("Variable", "id"),
            intArrayOf(R.id.textCol1, R.id.textCol2)
        )

        listAdapter = adapter
        retainInstance = true
        return v
    }
    fun init_map() {
        // A retained instance makes its view again after a rotation: the rows start over.
        i = 0
        arrayList.clear()
        map["Variable"] = "X"
        map["id"] = "F(X)"
        arrayList.add(map)
    }
}
