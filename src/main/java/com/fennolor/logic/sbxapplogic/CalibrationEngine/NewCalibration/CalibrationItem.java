/*
 * A serializable pair of an integer position and a float level, both public.
 */
package com.fennolor.logic.sbxapplogic.CalibrationEngine.NewCalibration;

import java.io.Serializable;

public class CalibrationItem implements Serializable {
    public int position;
    public float level;

}
