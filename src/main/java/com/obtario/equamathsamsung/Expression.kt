/*
 * Evaluates calculator input held as text by rewriting the string itself, so the final text is
 * either the answer or an error marker such as "error1" or "error5". pre_expression normalizes
 * symbols and sign pairs. expression_evaluate reduces the innermost parenthesized group, applying
 * a function name before it or a "^" after it, and then restarts its scan. calculator folds the
 * flat remainder one operator at a time through Simple_Calculator, which cuts out operands with
 * left_value and right_value. Because intermediate numbers are written with Double.toString, "E"
 * exponents, "NaN" and "Infinity" can appear in the text and are handled as operands, while
 * EvaluateWithVariable and DF evaluate X at sampled points.
 */
package com.obtario.equamathsamsung

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Holds no state beyond its constants, so one instance can evaluate any number of expressions.
 */
class Expression {
    /**
     * Characters that may form a number operand: '-' covers signs, and 'E' with '-' covers
     * exponents such as "1.0E-5" written by Double.toString.
     */
    val numbers: String = ".0123456789-E"
    /**
     * Three-letter names recognized directly before a "(" in expression_evaluate, each with a case
     * in function_calculate; the getter builds a new list on every access.
     */
    val function: ArrayList<String>
        get() {
            val functions = arrayListOf<String>()
            functions.add("sin")
            functions.add("cos")
            functions.add("asn")
            functions.add("acs")
            functions.add("tan")
            functions.add("atn")
            functions.add("ctn")
            functions.add("abs")
            functions.add("lgn")
            functions.add("exp")
            functions.add("rcn")
            return functions
        }

    /**
     * Returns the value as text, with any leading '+' removed, or an error marker; a '(' still
     * open when the scan ends gives error4.
     */
    fun expression_evaluate(s: String): String {
        var expression: String = pre_expression(s)
        var open = 0
        var start = 0
        var p = 0
        while (expression.contains("(")) {
            if (p < expression.length) {
                // start is overwritten at every '(', so when a ')' is reached it marks the
                // innermost group.
                if (expression[p] == '(') {
                    start = p
                    open = 1
                    // Implicit multiplication before a parenthesis
                    if (p > 0 && "0123456789Ny".contains(expression[p - 1])) {
                        // The '(' moves to p+1 and start now points at '*'; the next step meets
                        // the '(' again and resets start, so "2(3)" is read as "2*(3)".
                        expression = StringBuffer(expression).insert(p, "*").toString()
                    }

                }
                else if (expression[p] == ')') {
                    if (open == 1) {
                        // A number right after a closing parenthesis, as in "(2)3", is rejected
                        // rather than multiplied.
                        if (p < expression.length-1 && "0123456789Ny".contains(expression[p + 1])) {
                            expression = "error1"
                            open = 0
                            break

                        }
                        else {
                            // start == p - 1 means an empty pair "()".
                            if ((start == p + 1) or (start == p - 1)) {
                                expression = "error2"
                                open = 0
                                break

                            }
                            else {
                                // As for the final result, a leading "+" is dropped: "1/+0.5"
                                // would have no right operand.
                                var group_value = calculator(expression.substring((start + 1), p)).removePrefix("+")

                                if (isNumeric(group_value)) {
                                    if (start > 2) {
                                        // The name is replaced together with the group because
                                        // start moves back 3; the result stays in parentheses and
                                        // is reduced again as a plain group on a later pass, e.g.
                                        // "sin(0)" becomes "(0.0)" and then "0.0".
                                        var function_name = expression.substring(start - 3, start)
                                        if (function.contains(function_name)) {
                                            group_value =
                                                "(" + function_calculate(
                                                    function_name,
                                                    group_value.toDouble()
                                                ) + ")"
                                            start = start - 3
                                        }

                                    }

                                    // A power after a group is computed here, not in
                                    // Simple_Calculator. right_value also accepts a parenthesized
                                    // or function operand, and p moves to its last character so
                                    // the removal covers "(2)^3", which becomes "(8.0)".
                                    if ((p < expression.length - 2) && (expression[p + 1] == '^')) {
                                        val a: String = expression_evaluate(group_value)
                                        val right = right_value(p + 1, expression)
                                        val b: String = expression_evaluate(right)
                                        if (isNumeric(b)) {
                                            if ((a != "") && (right != "")) {
                                                group_value = "(" + (a.toDouble()).pow(b.toDouble()) + ")"
                                                p = p + right.length + 1
                                            }
                                        }
                                        else {
                                            expression = "error"
                                            open = 0
                                            break

                                        }

                                    }

                                    expression = StringBuffer(expression.removeRange(start, p + 1)).insert(
                                        start,
                                        group_value
                                    ).toString()

                                    open = 0
                                    // Lengths and positions change after each replacement, so the
                                    // scan restarts from index 0 after p++.
                                    p = -1
                                }
                                else {
                                    expression = "error3"
                                    open = 0
                                    break

                                }
                            }
                        }
                    }
                    else {
                        // A ')' met while no '(' is open in the current scan gives error1.
                        expression = "error1"
                        open = 0
                        break

                    }
                }

                // The last character was reached with a group still open, so the loop stops and
                // open == 1 leads to error4.
                if ((p == expression.length - 1) && (open == 1)) {
                    break

                }
            }

            p++
        }
        var re = ""
        if (open == 0) {
            re = calculator(expression)
            if (re.startsWith('+')) {
                re = re.removeRange(0,1)
            }

        }
        else {
            re = "error4"
        }
        return re
    }

    /**
     * Applies one operator per pass in the order ^, /, *, +, - until no binary operator is left;
     * for + and - a sign at index 0 is ignored. Example: "2+3*4" becomes "2+12.0", then "14.0".
     */
    fun calculator(s: String): String {
        var us = pre_expression(s)
        var cs = us
        var pp = true
        while (pp) {
            if (!cs.contains('^') && !cs.contains('/') && !cs.contains('*') && !cs.contains('+') && !cs.contains('-')) {
                pp = false
                break
            }
            else if (cs.contains('^')) {
                us = Simple_Calculator('^', cs)
            }
            else if (cs.contains('/')) {
                us = Simple_Calculator('/', cs)
            }
            else if (cs.contains('*')) {
                us = Simple_Calculator('*', cs)
            }
            else if (cs.substring(1, cs.length).contains('+')) {
                us = Simple_Calculator('+', cs)
            }
            else if (cs.substring(1, cs.length).contains('-')) {
                // Exponent signs ("E-") are not subtractions
                var subcs = cs
                while (subcs.contains("E-")) {
                    subcs = subcs.replace("E-", "||")
                }
                // If the only remaining minus is a leading sign, the text is already a single
                // number, e.g. "-1.0E-5".
                if (subcs.substring(1, subcs.length).contains('-')) {
                    us = Simple_Calculator('-', cs)
                }
                else {
                    pp = false
                    break

                }
            }
            else {
                pp = false
                break

            }
            cs = us
        }
        return cs
    }

    fun Simple_Calculator(oper: Char, s: String): String {
        var result = "NaN"
        // Any "NaN" in the text makes the whole result "NaN".
        if (!s.contains("NaN")) {
            var us = s
            // Searching from index 1 skips a leading sign. If the operator is not found, index is
            // 0, the left operand is empty and the result is error5.
            var index = us.substring(1, us.length).indexOf(oper) + 1
            // Hide exponent signs so they are not taken for the operator
            while (us.contains("E-")) {
                us = us.replace("E-", "||")
                // "||" has the same length as "E-", so positions found in us are valid in s.
                index = us.substring(1, s.length).indexOf(oper) + 1
            }
            // left_value returns its operand reversed, ending at the operator, so start and stop
            // below span exactly "operand operator operand" in s.
            val right = right_value(index, s)
            val reversed_left = left_value(index, s)
            // An empty or malformed operand, such as "1.2.3", gives error5.
            if (isNumeric(right) && isNumeric(reversed_left.reversed())) {
                var e: Double
                // Example "3-2*-4": '*' is at 3, left is "-2" and right is "-4", so start 1 and
                // stop 5 span "-2*-4".
                val start = index - reversed_left.length
                val stop = index + right.length
                if (oper == '/') {
                    e = reversed_left.reversed().toDouble() / right.toDouble()
                }
                else if (oper == '*') {
                    e = reversed_left.reversed().toDouble() * right.toDouble()
                }
                else if (oper == '+') {
                    e = reversed_left.reversed().toDouble() + right.toDouble()
                }
                else if (oper == '-') {
                    e = reversed_left.reversed().toDouble() - right.toDouble()
                }
                else if (oper == '^') {
                    e = (reversed_left.reversed().toDouble()).pow(right.toDouble())
                }
                else {
                    e = 0.0
                }
                var removed = StringBuffer(s.removeRange(start, stop + 1))
                // A '-' absorbed into the left operand must come back as '+'. In "1-2+5" the left
                // operand is "-2" and e is 3.0, so the text becomes "1+3.0"; without the '+' it
                // would read "13.0".
                if ((reversed_left.reversed().first() == '-') && e >= 0) {
                    result = removed.insert(start, "+" + e.toString()).toString()
                }
                else {
                    result = removed.insert(start, e.toString()).toString()
                }
            }
            else {
                result = "error5"
            }
        }
        // Insertion can create pairs such as "+-" in "1+-6.0", which are merged here into "1-6.0".
        return (pre_expression(result))
    }

    /**
     * Returns the operand starting just after oper_pos, or "" if none is found.
     */
    fun right_value(oper_pos: Int, s: String): String {
        var scanned = ""
        var out = ""
        var key = 0
        var i = oper_pos + 1
        while (i < s.length) {
            // The kind of scan depends only on the first character after the operator: a number
            // character starts a numeric scan, anything else a parenthesis scan.
            if (numbers.contains(s[oper_pos + 1])) {
                if (numbers.contains(s[i])) {
                    scanned += s[i]
                    // A '-' after the first character ends the operand unless it follows 'E', so
                    // in "5-3-1" the right operand of the first '-' is "3".
                    if ((scanned.length > 1) && (scanned.last() == '-') && (s[i - 1] != 'E')) {
                        break
                    }
                    out += s[i]
                }
                else {
                    break
                }
            }
            else if (s[i] == '(') {
                key++
            }
            else if (s[i] == ')') {
                key--
                if (key == 0) {
                    // The operand runs to the matching ')' and includes any function name before
                    // it, e.g. "sin(1)".
                    out = s.substring(oper_pos + 1, i + 1)
                    break
                }

            }
            i++
        }
        // The letters of "Infinity" are not number characters, so this case overrides the scans
        // above.
        if (s.contains("Infinity")) {
            // The bound keeps the 8-character substring inside s; the next check does the same for
            // 9 characters.
            if (oper_pos < s.length - 8) {
                val word = s.substring(oper_pos + 1, oper_pos + 9)
                if (word == "Infinity") {
                    out = "Infinity"
                }
            }
            if (oper_pos < s.length - 9) {
                val word = s.substring(oper_pos + 1, oper_pos + 10)
                if (word == "-Infinity") {
                    out = "-Infinity"
                }
            }
        }
        return (out)
    }

    // Returns the operand left of the operator with its characters in reverse order
    fun left_value(oper_pos: Int, s: String): String {
        var out = ""
        var i = oper_pos - 1
        while (i > -1) {
            // A '-' is never part of the base of '^', so "-2^2" gives "-4.0", while "(-2)^2" goes
            // through expression_evaluate and gives 4.0.
            if (numbers.contains(s[i]) && !((s[oper_pos] == '^') && (s[i] == '-'))) {
                out += s[i]
                // A minus is kept as the operand's sign and ends the scan unless it follows 'E',
                // which makes it an exponent sign.
                if ((s[i] == '-') && (i > 0) && (s[i - 1] != 'E')) {
                    break
                }
            }
            else {
                break
            }
            i -= 1
        }
        if (s.contains("Infinity")) {
            if (oper_pos > 7) {
                val word = s.substring(oper_pos - 8, oper_pos)
                if (word == "Infinity") {
                    // Returned reversed, like every other result of this method.
                    out = "ytinifnI"
                }
            }
            if (oper_pos > 8) {
                val word = s.substring(oper_pos - 9, oper_pos)
                if (word == "-Infinity") {
                    out = "ytinifnI-"
                }
            }
        }
        return out
    }


    /**
     * An unrecognized name returns 0.0; trigonometric inputs are in radians, as kotlin.math
     * expects.
     */
    fun function_calculate(s: String, value: Double): Double {
        var re = 0.0
        when (s) {
            "sin" -> re = sin(value)
            "cos" -> re = cos(value)
            "asn" -> re = asin(value)
            "acs" -> re = acos(value)
            "tan" -> re = tan(value)
            "atn" -> re = atan(value)
            "ctn" -> re = 1.0 / tan(value)
            "abs" -> re = abs(value)
            "lgn" -> re = ln(value)
            "exp" -> re = exp(value)
            "rcn" -> re = sqrt(value)
        }
        return re
    }

    /**
     * Applies one rewrite per pass until none matches, so longer runs collapse step by step:
     * "5---3" becomes "5+-3", then "5-3".
     */
    fun pre_expression(s: String): String {
        var out = s
        var p = true
        while (p) {
            if (out.contains("×")) {
                out = out.replace('×', '*')
            }
            else if (out.contains("√")) {
                out = out.replace("√", "rcn")
            }
            else if (out.contains("--")) {
                out = out.replace("--", "+")
            }
            else if (out.contains("+-")) {
                out = out.replace("+-", "-")
            }
            else if (out.contains("-+")) {
                out = out.replace("-+", "-")
            }
            else {
                p = false
                break

            }
        }
        return out
    }

    fun EvaluateWithVariable(fx: String, x: Double): String
    {
        var cs  = fx
        while (cs.contains("X"))
        {
            // The parentheses keep a negative value a single operand and let "2X" become "2*(...)"
            // through the implicit multiplication in expression_evaluate.
            cs = cs.replace("X", "(" + x + ")")
        }
        return expression_evaluate(cs)
    }

    fun isNumeric(s: String): Boolean
    {
        var rt = true
        try {
            s.toDouble()
        }
        catch (e: NumberFormatException) {
            rt = false
        }
        return rt
    }

    fun format_decimal(s: String): String {
        var a = s
        var decimalFormat = DecimalFormat("#.##")
        // CEILING rounds toward positive infinity: 0.123 gives "0.13", but -0.123 gives "-0.12".
        decimalFormat.roundingMode = RoundingMode.CEILING
        a = decimalFormat.format(a.toDouble())
        // The default locale may use ',' as the decimal separator.
        while (a.contains(',')) {
            a = a.replace(',', '.')
        }
        return a
    }

    /**
     * Samples s over [interval_min, interval_max] in steps of 0.1 and returns French text naming
     * the points or ranges where the result is infinite or NaN; it returns an empty string when
     * the value at 0 is not numeric.
     */
    fun DF(s: String, interval_min: Int, interval_max: Int): String
    {
        var left_interval = interval_min.toString()
        var x: Double
        var re = ""
        var intervalle = ""
        var domaine = true
        var intervalle_bool = false
        // Number of consecutive points where the function is undefined
        var undefined_count = 0
        var i = 0
        var value_at_zero = EvaluateWithVariable(s,0.0)
        val step_count = (interval_max-interval_min)*10
        if (isNumeric(value_at_zero)) {
            while (i <= step_count) {
                // Deriving x from the integer i avoids the error that repeatedly adding 0.1 would
                // build up; with interval_min -1 and i 3, x is -0.7.
                x = (interval_min * 10 + i) / 10.0
                var result = EvaluateWithVariable(s, x).toDouble()
                if (result.isInfinite() || result.isNaN()) {
                    domaine = false
                    undefined_count++
                    if (undefined_count > 1) {
                        // Later points of the same run widen the range that starts at the run's
                        // first point.
                        intervalle = "[ " + left_interval + " , " + format_decimal(x.toString()) + " ]"
                    }
                    else {
                        intervalle = "{ " + format_decimal(x.toString()) + " }"
                        left_interval = format_decimal(x.toString())
                    }
                    intervalle_bool = true
                }
                else {
                    // A defined point closes the pending run, so its text is appended only once.
                    if (intervalle_bool) {
                        re += intervalle
                        intervalle_bool = false
                    }
                    undefined_count = 0
                }
                i++
            }
            if (intervalle_bool) {
                re += intervalle
            }
            if (domaine) {
                re = " : est définie sur toute l'interval[" + interval_min + "," + interval_max + "]"
            }
            // Every sampled point was undefined.
            else if (undefined_count > step_count){
                re = " : n'est pas définie sur l'interval[" + interval_min + "," + interval_max + "]"
            }
            else {
                // Example "1/X" on [-1,1]: only x = 0 gives Infinity, so the result ends with "/ {
                // 0 }".
                re = " : est définie sur [" + interval_min + "," + interval_max + "] / " + re
            }
        }
        return re
    }

}
