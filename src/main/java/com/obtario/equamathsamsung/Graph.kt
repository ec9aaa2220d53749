/*
 * Draws a function graph inside a fragment. Once the image view is laid out, it builds a bitmap
 * with graduated axes, and buttons then plot F, its first derivative and its second derivative
 * onto one shared bitmap. The expression is read from shared preferences and evaluated once per
 * pixel column by Expression.EvaluateWithVariable. Plot values are kept as pixel arrays, and each
 * derivative is computed from the previous array by finite differences. The buttons must therefore
 * be used in the order F, F', F'', which the drawing flags enforce, while a fourth button swaps in
 * the variable_array fragment.
 */
package com.obtario.equamathsamsung

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

class Graph : Fragment(){

    internal var From_Expression = Expression()

    internal var str = ""
    private var get_mystr :String = ""
    internal var size = 0

    /**
     * Visible X range in units. The defaults span 10 units, which sets Amp and the number of
     * plotted columns.
     */
    internal var mn = -5
    internal var mx = 5
    /**
     * Column step in pixels between plotted samples. The derivative loops both divide by it and
     * index by it.
     */
    internal var pas = 1
    internal var Ptxt = 1
    internal var P2txt = 0
    /**
     * Amp is pixels per X unit and Amp1 is pixels per Y unit; both are recomputed from the image
     * size after layout.
     */
    internal var Amp = 50
    internal var Amp1 = 50
    internal var w = 1
    internal var h = 1
    internal var pasX = 0
    internal var pasY = 0
    internal var X0 = 0f
    internal var Y0 = 0f
    internal var Ymin = -5
    internal var Ymax = 5
    internal var drawing_repereXY = false
    internal var drawing_Pointeur = false
    internal var drawing_F = false
    /**
     * Set by opt1 and opt2 respectively. They gate the derivative buttons because each derivative
     * reads the array filled by the previous button.
     */
    internal var drawing_Fprime = false
    internal var drawing_Fseconde = false

    internal var valeur : Double = 0.0
    internal var valeur1 : Double = 0.0
    internal var valeur2 : Double = 0.0

    var paint = Paint()
    var paint1 = Paint()
    var paint2 = Paint()
    var paint3 = Paint()
    var paint4 = Paint()

    lateinit var bmp: Bitmap
    lateinit var bmp1: Bitmap
    lateinit var bmp2: Bitmap
    lateinit var bmp3: Bitmap

    lateinit var canvas: Canvas
    lateinit var canvas1: Canvas
    lateinit var canvas2: Canvas
    lateinit var canvas3: Canvas

    /**
     * One pixel y value per column: f1 holds F, f2 holds F' and f3 holds F''.
     */
    lateinit var f1 : DoubleArray
    lateinit var f2 : DoubleArray
    lateinit var f3 : DoubleArray
    lateinit var f4 : DoubleArray

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_graph, container, false)


        val sp = activity.getSharedPreferences("equamath", Context.MODE_PRIVATE)
        // When the key is missing this falls back to "0", which plots the constant zero.
        get_mystr = sp.getString("mystr", "0").toString()

        val img = view.findViewById<ImageView>(R.id.img)
        val t =view.findViewById<TextView>(R.id.t)
        val opt1 =view.findViewById<Button>(R.id.opt1)
        val opt2 =view.findViewById<Button>(R.id.opt2)
        val opt3 =view.findViewById<Button>(R.id.opt3)
        val opt4 =view.findViewById<Button>(R.id.opt4)
        val acheter =view.findViewById<Button>(R.id.acheter)

        acheter.setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.obtario.geometriefacile")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

       // The image size is only known once the layout has been measured
       view.post({

           t.text = "F(x) = " + get_mystr

           w = img.width
           h = img.height

           bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

           canvas = Canvas(bmp)

           paint.setColor(Color.BLUE)
           paint.setTextSize(10f)
           paint.setStrokeWidth(2f)
           paint.setAntiAlias(true)
           paint.setTextSize(40f)

           paint4.color = Color.WHITE
           paint4.textSize = 40f
           paint4.strokeWidth = 3f

           // Example: for a 1000 px wide image, Amp = 1000 / 10 = 100 px per unit and pasX = 1000
           // / 100 = 10, so the X loop draws 11 ticks labelled -5 to 5 at x = 0, 100, ..., 1000.
           Amp = w / (mx - mn)
           Amp1 = h / (Ymax - Ymin)

           pasX = w / Amp
           pasY = h / Amp1

           X0 = w / 2.toFloat()
           Y0 = h / 2.toFloat()

           Ptxt = mn
           P2txt = Ymax

           var a = 0
           var b = 0

           // Graduations of the X axis
           while (a < pasX + 1.toFloat()) {


               // The label counter starts at mn, so the vertical axis is drawn when it reaches 0,
               // at the centre X0.
               canvas.drawText(Ptxt.toString(), a * Amp.toFloat(), (Y0 + 30), paint2)
               if (Ptxt == 0) {
                   canvas.drawLine(X0, 0f, X0, h.toFloat(), paint1)
                   canvas.drawCircle(X0, Y0, 5f, paint1)
               }
               Ptxt++
               canvas.drawLine(a * Amp.toFloat(), Y0 - 10, a * Amp.toFloat(), Y0 + 10, paint1)
               a += 1
           }

           // Graduations of the Y axis
           while (b < pasY + 1.toFloat()) {


               // Labels count down from Ymax because canvas y grows downward. The horizontal axis
               // is drawn when P2txt reaches 0.
               canvas.drawText(P2txt.toString(), (X0 - 30), b * Amp1.toFloat(), paint2)
               if (P2txt == 0) {
                   canvas.drawLine(0f, Y0, w.toFloat(), Y0, paint1)
               }
               P2txt--
               canvas.drawLine(X0 - 10, (b * Amp1).toFloat(), X0 + 10, (b * Amp1).toFloat(), paint1)
               b += 1
           }

           // The plot buttons reuse this axes bitmap and the sizes set above, so this block must
           // have run before they are pressed.
           img.setImageBitmap(bmp)
           img.invalidate()


        })


        opt1.setOnClickListener {

            bmp1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            canvas1 = Canvas(bmp1)

            var a = 1


            // With the default range this is Amp * 10, about the image width, so each index is one
            // pixel column.
            size = (Amp * mx - Amp * mn) / pas
            f1 = DoubleArray(size)
            f1[0] = (Y0 - Amp1 * From_Expression.EvaluateWithVariable(get_mystr, mn.toDouble()).toDouble())
            while (a < size) {
                // Column a maps to x = mn + a / Amp; with Amp = 100, a = 250 gives x = -2.5. The
                // result is flipped around Y0 because screen y grows downward.
                valeur = (Y0 - Amp1 * From_Expression.EvaluateWithVariable(get_mystr, mn + a.toDouble() / Amp).toDouble())
                f1[a] = valeur
                // A segment is drawn only when the current point lies within 1500 px, so values
                // far off the canvas are not joined.
                if (valeur > -1500 && valeur < 1500) {
                    canvas1.drawLine((a - pas).toFloat(), f1[a - pas].toFloat(), a.toFloat(), f1[a].toFloat(), paint)
                }

                a += pas
            }
            // The axes are drawn over the curve on bmp1, which opt2 and opt3 later draw onto as
            // well.
            canvas1.drawBitmap(bmp, 0f, 0f, null)

            img.setImageBitmap(bmp1)
            img.invalidate()

            drawing_F = true

        }





        opt2.setOnClickListener {

            if (drawing_F) {

                bmp2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                canvas2 = Canvas(bmp2)

                var a = 1f

                size = (Amp * mx - Amp * mn) / pas
                f2 = DoubleArray(size)
                 paint2.setColor(Color.RED)
                 paint2.setTextSize(15f)
                 paint2.setStrokeWidth(3f)


                // First derivative by finite differences of the plotted F values
                f2[0] = (Y0 - Amp * (f1[0] - f1[1]) / pas)

                while (a < size) {

                    // f1[a - pas] - f1[a] is Amp1 times the rise of F over one column, about Amp1
                    // * F'(x) / Amp. Multiplying by Amp and dividing by pas (1) gives Amp1 *
                    // F'(x), so F' is plotted on the same pixel scale as F.
                    valeur1 = (Y0 - Amp * (f1[(a - pas).toInt()] - f1[a.toInt()]) / pas)
                    f2[a.toInt()] = valeur1
                    if (valeur1 > -1500 && valeur1 < 1500) {
                        canvas2.drawLine((a - pas), f2[(a - pas).toInt()].toFloat(), a, f2[a.toInt()].toFloat(), paint2)
                    }
                    a += pas
                }

                // The derivative is layered onto bmp1, so F, the axes and F' stay visible
                // together.
                canvas1.drawBitmap(bmp2, 0f, 0f, null)


                view.findViewById<ImageView>(R.id.img).setImageBitmap(bmp1)
                view.findViewById<ImageView>(R.id.img).invalidate()

                drawing_Fprime = true

            } else {
                Toast.makeText(context, "cliquer sur F(x) d'abord", Toast.LENGTH_LONG).show()
            }

        }

            opt3.setOnClickListener {

                if (drawing_Fprime) {

                    bmp3 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    canvas3 = Canvas(bmp3)

                    var a = 1f

                    size = (Amp * mx - Amp * mn) / pas
                    f3 = DoubleArray(size)
                    paint2.setColor(Color.rgb(175, 9, 167))
                    paint2.setTextSize(15f)
                    paint2.setStrokeWidth(3f)


                    // Second derivative by finite differences of the plotted F' values
                    f3[0] = (Y0 - Amp * (f2[0] - f2[1]) / pas)

                    while (a < size) {

                        // The same difference scheme is applied to f2, so f3 holds Y0 minus Amp1 *
                        // F''(x) in pixels.
                        valeur1 = (Y0 - Amp * (f2[(a - pas).toInt()] - f2[a.toInt()]) / pas)
                        f3[a.toInt()] = valeur1
                        if (valeur1 > -1500 && valeur1 < 1500) {
                            canvas3.drawLine((a - pas), f3[(a - pas).toInt()].toFloat(), a, f3[a.toInt()].toFloat(), paint2)
                        }
                        a += pas
                    }

                    // This adds F'' on top of F and F' already on bmp1.
                    canvas1.drawBitmap(bmp3, 0f, 0f, null)


                    view.findViewById<ImageView>(R.id.img).setImageBitmap(bmp1)
                    view.findViewById<ImageView>(R.id.img).invalidate()


                } else {
                    Toast.makeText(context, "cliquer sur F'(x) d'abord", Toast.LENGTH_LONG).show()

                }



            }


            opt4.setOnClickListener {

                val frag = variable_array()

                val ft = fragmentManager.beginTransaction()

                // This replaces whatever is in the container. The back-stack entry lets the back
                // button return to this graph.
                ft.replace(R.id.container, frag, "variable_array")

                ft.addToBackStack("frag3")

                ft.commit()

            }



        return view
    }

}
