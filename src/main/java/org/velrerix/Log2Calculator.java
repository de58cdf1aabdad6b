/*
 * Finds the smallest exponent for which two raised to it exceeds a float radius.
 */
package org.velrerix;

public class Log2Calculator {

    /**
     * Returns how many times 1 has to be doubled until it is greater than the given value.
     */
    public static int ceilLog2(float radius){
        int i = 1;
        int exponent = 0;
        while(true) {
            // For radius 5, i runs 1, 2, 4, 8 and 3 is returned; radius 0.5 returns 0.
            if(i > radius) {
                return exponent;
            }
            i *= 2;
            exponent++;
        }
    }
}
