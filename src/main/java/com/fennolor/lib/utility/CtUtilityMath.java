package com.fennolor.lib.utility;

/**
 * Integer range helpers.
 */
public class CtUtilityMath {
    
    /**
     * Linearly maps Input from [fromMinimum, fromMaximum] to [toMinimum, toMaximum],
     * clamping to the bounds outside that range.
     */
    public static int mapRange (int Input, int fromMinimum, int fromMaximum, int toMinimum, int toMaximum, int displayMaximum) {
        int index = 0;
        
        // Input at or above fromMaximum returns toMaximum, and displayMaximum is never used.
        if (Input < fromMaximum) {
            if (Input <= fromMinimum) {
                index = toMinimum;
            }
            else {
                // For example, Input 5 in the range 0 to 10 mapped to 0 to 100 gives 500/10 = 50.
                // The integer product is computed before the conversion to float and may overflow
                // for large ranges.
                float ratio = (toMaximum - toMinimum) * (Input - fromMinimum);
                ratio /= ( (fromMaximum - fromMinimum) * 1.0f );
                index = Math.round (ratio + toMinimum);
            }
        }
        else {
            index = toMaximum;
        }
        
        return index;
    }

}
