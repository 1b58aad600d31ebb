/*
 * Validates a vehicle identification number by form and by check digit. A regex test runs first,
 * then each character is mapped to a number, the numbers are weighted and summed, and the sum
 * modulo 11 must match the ninth character.
 */
package com.solnonia.vtlib.util

import android.text.TextUtils

object VinValidator {

    /**
     * Weights go in character order; index 8 is 0, so the ninth character, which holds the check
     * value, adds nothing to the sum.
     */
    private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

    private val VALUE_TABLE = ArrayList<VinCharMapping>().apply {
        add(VinCharMapping(arrayOf('A','J'),1))
        add(VinCharMapping(arrayOf('B','K','S'),2))
        add(VinCharMapping(arrayOf('C','L','T'),3))
        add(VinCharMapping(arrayOf('D','M','U'),4))
        add(VinCharMapping(arrayOf('E','N','V'),5))
        add(VinCharMapping(arrayOf('F','W'),6))
        add(VinCharMapping(arrayOf('G','P','X'),7))
        add(VinCharMapping(arrayOf('H','Y'),8))
        add(VinCharMapping(arrayOf('R','Z'),9))
    }

    fun isValidVin(vin: String?): Boolean {
        if(TextUtils.isEmpty(vin)) return false
        // Requires exactly 17 ASCII letters or digits, at least one of each, after an optional
        // leading dash that is removed below.
        val vinPattern = "^-?(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{17}$".toRegex()
        val matcher = vinPattern.matches(vin!!)
        if(!matcher) return false

        val cleanVin = vin.replace("-", "")
        val vinDigits = ArrayList<Int>()

        cleanVin.toCharArray().forEach { vinDigit ->
            val result = toVinDigit(vinDigit)
            if(result!=null){
                vinDigits.add(result)
            } else {
                return false
            }
        }

        val countVinDigits = vinDigits.size
        var result = 0

        for(i in 0 until countVinDigits){
            result += vinDigits[i]*WEIGHTS[i]
        }

        // For example, a sum of 351 gives 351 % 11 = 10, which passes only when the ninth
        // character is X or x.
        val val9 = result % 11
        val char9 = cleanVin[8]

        if( val9 == 10
            && Character.toUpperCase(char9)=='X') {
            return true
        }

        return Character.isDigit(char9)
               && val9 == Character.getNumericValue(char9)
    }

    private fun toVinDigit(vin: Char) : Int? {
        if (Character.isDigit(vin))
            return Character.getNumericValue(vin)

        val vinUpper = Character.toUpperCase(vin)
        VALUE_TABLE.forEach {
            if( vinUpper in it.keys ) {
                return  it.value
            }
        }

        // Letters absent from the table, such as I, O and Q, end here and make isValidVin return
        // false.
        return null
    }

    private class VinCharMapping(val keys: Array<Char>, val value: Int)
}
