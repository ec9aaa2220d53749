/*
 * Pins the exact strings that Expression returns for plain formulas, formulas in X, malformed
 * input and the isNumeric and format_decimal helpers, and also checks DF. Each test compares the
 * returned text, so number formatting is part of what is checked, such as a trailing .0 or E
 * notation. Only the atn and ctn cases parse the result and compare it as a double with a
 * tolerance.
 */
package com.obtario.equamathsamsung

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpressionTest {
    private val e = Expression()

    @Test
    fun evaluatesAFormulaInX() {
        // × is expected to act as multiplication and bind before +: 3×4 = 12, plus 2 gives 14.0.
        assertEquals("14.0", e.expression_evaluate("2+3×4"))
        assertEquals("9.0", e.EvaluateWithVariable("X^2", 3.0))
    }

    @Test
    fun operatorOrderAndSigns() {
        // -3 after * must be read as a signed operand: 2*-3 = -6, then 5 - (-6) = 11.
        assertEquals("11.0", e.expression_evaluate("5-2*-3"))
        // Expecting -4.0 means ^ binds tighter than a leading minus, as -(2^2).
        assertEquals("-4.0", e.expression_evaluate("-2^2"))
        assertEquals("2.5", e.expression_evaluate("10/4"))
        // A double minus acts as plus: 4 + 3 - 6 = 1.
        assertEquals("1.0", e.expression_evaluate("4--3-6"))
    }

    @Test
    fun functionsAndSquareRoot() {
        assertEquals("0.0", e.expression_evaluate("sin(0)"))
        assertEquals("1.0", e.expression_evaluate("cos(0)+lgn(1)"))
        assertEquals("3.0", e.expression_evaluate("√(9)"))
        assertEquals("2.0", e.expression_evaluate("abs(-2)"))
        assertEquals("1.0", e.expression_evaluate("exp(0)"))
        // Compared as a double with a 1e-12 tolerance, since matching every digit of π/4 as a
        // string would be brittle.
        assertEquals(Math.PI / 4, e.expression_evaluate("atn(1)").toDouble(), 1e-12)
        assertEquals(1 / Math.tan(1.0), e.expression_evaluate("ctn(1)").toDouble(), 1e-12)
    }

    @Test
    fun productsAndPowersOfGroups() {
        // A number written before X or a parenthesis is an implied product: 2 × 1.5 = 3.0, and
        // with X = -1.5 the sign carries through to -3.0.
        assertEquals("3.0", e.EvaluateWithVariable("2X", 1.5))
        assertEquals("-3.0", e.EvaluateWithVariable("2X", -1.5))
        assertEquals("6.0", e.EvaluateWithVariable("3(X+1)", 1.0))
        assertEquals("9.0", e.EvaluateWithVariable("(X+1)^2", 2.0))
    }

    @Test
    fun groupWithASignedValue() {
        // Division by zero at X = -2 is expected to give Infinity, not an error code.
        assertEquals("Infinity", e.EvaluateWithVariable("1/(X+2)", -2.0))
        assertEquals("-1.0", e.EvaluateWithVariable("X/(X+1)", -0.5))
        // i/10.0 walks X from -5.0 to 5.0 in steps of 0.1 and passes through both zero
        // denominators, -2.0 and -1.0; every result must still pass isNumeric.
        for (i in -50..50) {
            assertTrue(e.isNumeric(e.EvaluateWithVariable("1/(X+2)", i / 10.0)))
            assertTrue(e.isNumeric(e.EvaluateWithVariable("X/(X+1)", i / 10.0)))
        }
    }

    @Test
    fun eNotation() {
        // Small results come back in E notation: 1.0E-5 × 2 gives 2.0E-5.
        assertEquals("2.0E-5", e.EvaluateWithVariable("X*2", 1.0E-5))
        // E-5 is read as part of the number, not as a subtraction: 0.00001 - 1 = -0.99999.
        assertEquals("-0.99999", e.expression_evaluate("1.0E-5-1"))
    }

    @Test
    fun errorResults() {
        assertEquals("error1", e.expression_evaluate("(1)2"))
        assertEquals("error2", e.expression_evaluate("2+()"))
        assertEquals("error4", e.expression_evaluate("(1+2"))
        assertEquals("error5", e.expression_evaluate("1+"))
        assertEquals("error5", e.expression_evaluate("1.2.3+1"))
        // Empty input gives an empty string rather than one of the error codes.
        assertEquals("", e.expression_evaluate(""))
    }

    @Test
    fun isNumericAndFormatDecimal() {
        assertTrue(e.isNumeric("-1.5E-3"))
        assertTrue(e.isNumeric("Infinity"))
        assertFalse(e.isNumeric("error5"))
        // The expected values round toward positive infinity at two decimals, 1.231 up to 1.24 and
        // -1.239 up to -1.23, and a zero fraction is dropped.
        assertEquals("1.24", e.format_decimal("1.231"))
        assertEquals("-1.23", e.format_decimal("-1.239"))
        assertEquals("2", e.format_decimal("2.0"))
    }

    @Test
    fun domainOfDefinition() {
        assertEquals(" : est définie sur toute l'interval[-2,2]", e.DF("X^2", -2, 2))
        assertEquals(" : est définie sur [-1,1] / { 0 }", e.DF("1/X", -1, 1))
        assertEquals(" : est définie sur [-1,1] / [ -1 , 0 ]", e.DF("lgn(X)", -1, 1))
        assertEquals("", e.DF("X+", -1, 1))
        assertEquals(" : est définie sur [-1,1] / { 0.1 }", e.DF("1/(X-0.1)", -1, 1))
        assertEquals(" : n'est pas définie sur l'interval[-5,-1]", e.DF("lgn(X)", -5, -1))
    }
}
