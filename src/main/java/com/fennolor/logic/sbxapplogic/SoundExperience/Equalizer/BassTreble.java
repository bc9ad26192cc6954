/*
 * Carries an equalizer state across Android Parcels: a mode, bass and treble levels, nine float
 * band arrays and two string arrays. writeToParcel writes those fields in one fixed order. CREATOR
 * rebuilds an instance by passing the Parcel through readFromParcel to the private constructor,
 * which reads the fields back in that same order. The no-argument constructor is protected, so
 * outside the parcel path instances come from subclasses, which can set the protected fields
 * directly. The getters lock on the instance and return the stored arrays themselves.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience.Equalizer;

import android.os.Parcel;
import android.os.Parcelable;

public class BassTreble implements Parcelable
{
    private final String TAG = BassTreble.class.getName();

    protected final boolean supportsBass      = true,
                            supportsTreble    = true;

    protected final float bassStep    = 1.1111112F,
                          trebleStep  = 1.5151515F;

    protected int mode = 0;
    protected float bassLevel   = 0,
                    trebleLevel = 0;

    protected float[] bandValues1 = null;
    protected float[] bandValues2 = null;
    protected float[] bandValues3 = null;
    protected float[] bandValues4 = null;
    protected float[] bandValues5 = null;
    protected float[] bandValues6 = null;
    protected float[] bandValues7 = null;
    protected float[] bandValues8 = null;
    protected float[] bandValues9 = null;
    protected String[] names1 = null;
    protected String[] names2 = null;

    public final int band1   = 1001;
    public final int band2   = 1002;
    public final int band3   = 1003;
    public final int band4   = 1004;
    public final int band5   = 1005;
    public final int band6   = 1006;
    public final int band7   = 1007;
    public final int band8   = 1008;
    public final int band9   = 1009;
    public final int band10  = 1010;
    public final int band11  = 1011;
    public final int band12  = 1012;
    public final int band13  = 1013;
    public final int band14  = 1014;

    protected BassTreble() {
    }

    /**
     * Reads the int mode, the two levels, then bandValues1 to bandValues9, then names1 and names2,
     * which is exactly the order writeToParcel uses; adding, removing or reordering a field on one
     * side only makes every later value come from the wrong position.
     */
    private BassTreble(Parcel in)
    {
        mode        = in.readInt();
        bassLevel   = in.readFloat();
        trebleLevel = in.readFloat();

        // Arrays are read back in the format writeFloatArray/writeStringArray wrote them.
        bandValues1 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues2 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues3 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues4 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues5 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues6 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues7 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues8 = readFloatArray(in, Float.class.getClassLoader()).clone();
        bandValues9 = readFloatArray(in, Float.class.getClassLoader()).clone();
        names1      = readStringArray(in, String.class.getClassLoader()).clone();
        names2      = readStringArray(in, String.class.getClassLoader()).clone();
    }

    /**
     * Returns the array Parcel.createFloatArray builds from the length-prefixed data written by
     * writeFloatArray; readStringArray does the same with createStringArray.
     */
    private float[] readFloatArray(Parcel in, ClassLoader cLoader) {
        return in.createFloatArray();
    }

    private String[] readStringArray(Parcel in, ClassLoader cLoader) {
        return in.createStringArray();
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized float getBassLevel() {
        return bassLevel;
    }

    public synchronized float getTrebleLevel() {
        return trebleLevel;
    }

    /**
     * Returns the stored array, not a copy, so writes into it change this object and what the next
     * writeToParcel sends.
     */
    public synchronized float[] getBandValues1() {
        return bandValues1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public synchronized String[] getNames1() {
        return names1;
    }

    public synchronized String[] getNames2() {
        return names2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeFloat(bassLevel);
        dest.writeFloat(trebleLevel);
        dest.writeFloatArray(bandValues1);
        dest.writeFloatArray(bandValues2);
        dest.writeFloatArray(bandValues3);
        dest.writeFloatArray(bandValues4);
        dest.writeFloatArray(bandValues5);
        dest.writeFloatArray(bandValues6);
        dest.writeFloatArray(bandValues7);
        dest.writeFloatArray(bandValues8);
        dest.writeFloatArray(bandValues9);
        dest.writeStringArray(names1);
        dest.writeStringArray(names2);
    }

    /**
     * Android's Parcelable machinery finds this public static field by name; createFromParcel and
     * newArray only forward to readFromParcel and createArray.
     */
    public static final Creator<BassTreble> CREATOR = new Creator<BassTreble>()
    {
        public BassTreble[] createArray(int size) {
            return new BassTreble[size];
        }

        public BassTreble readFromParcel(Parcel parcel) {
            return new BassTreble(parcel);
        }

        @Override
        public BassTreble createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public BassTreble[] newArray(int size) {
            return createArray(size);
        }
    };
}
