package com.fennolor.logic.sbxapplogic;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for a remote-side manager that takes values in grouped families (A to Z) of reset,
 * clear, set and query calls; implementations define what each group holds.
 */
public abstract interface IRemoteManager
{
	public abstract void resetA();
	public abstract void setValueA(int value);
	public abstract void setValueAB(int first, int second);
	public abstract void setFloatValueA(int first, int second, float value);
	public abstract void setIntValueA(int first, int second, int third);
	public abstract void setIntValuesA(int first, int second, int third, int fourth);
	public abstract void setIntValuesB(int first, int second, int third, int fourth, int fifth);
	public abstract void setIntValuesC(int first, int second, int third, int fourth, int fifth, int sixth);
	/**
	 * Takes seven ints plus two int arrays and a float array; the three arrays are passed
	 * together, so their lengths presumably line up per band in implementations.
	 */
	public abstract void setBandData(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int[] firstValues, int[] secondValues, float[] floatValues);
	public abstract void setArrayValuesA(int first, int second, int third, int fourth, int fifth, int[] values);
	public abstract void setArrayValuesB(int first, int second, int third, int fourth, int[] values);
	public abstract void setStringValue(int first, int second, String value);
	public abstract void setFlaggedValues(int first, int second, boolean flag, int third, int fourth, int fifth);
	public abstract void setLongValue(int first, long value);
	public abstract void setBooleanValue(int first, boolean value);
	public abstract void setAlarm(AlarmEntryItem alarm);
	public abstract void setSoundProfile(SoundProfileEffectData effectData);
	public abstract void setName(String name);
	public abstract void setStateValues(boolean flag, int first, int second);
	public abstract void setRawData(boolean flag, int first, int second, int third, byte[] data);
	public abstract void setCurveValues(int[] firstValues, int[] secondValues, float[] floatValues);
	/**
	 * Callers can check this before sending values, since the interface itself says nothing about
	 * calls made before the manager is ready.
	 */
	public abstract boolean isReady();
	public abstract boolean checkEntry(int first, String value, boolean flag);
	public abstract boolean checkNamedEntry(String first, String second, boolean flag);
	public abstract int getCountB();
	public abstract void setValueB(int value);
	public abstract void setValuePairB(int first, int second);
	public abstract void setValueTripleB(int first, int second, int third);
	public abstract void clearC();
	public abstract void setValueC(int value);
	public abstract void setValuePairC(int first, int second);
	public abstract void setValueTripleC(int first, int second, int third);
	public abstract void clearD();
	public abstract void setValueD(int value);
	public abstract void setValuePairD(int first, int second);
	public abstract void setValueTripleD(int first, int second, int third);
	public abstract void clearE();
	public abstract int getValueE(int value);
    public abstract void setValuePairE(int first, int second);
    public abstract void setValueTripleE(int first, int second, int third);
	public abstract void setValueF(int value);
    public abstract void setValuePairF(int first, int second);
    public abstract void setValueTripleF(int first, int second, int third);
	public abstract boolean[] getFlags();
    public abstract void clearG();
	public abstract void setValueG(int value);
    public abstract void setValuePairG(int first, int second);
    public abstract void setValueTripleG(int first, int second, int third);
    public abstract void clearH();
	public abstract void setValueH(int value);
    public abstract void setValuePairH(int first, int second);
    public abstract void setValueTripleH(int first, int second, int third);
    public abstract void clearI();
	public abstract void setValueI(int value);
    public abstract void setValuePairI(int first, int second);
    public abstract void setValueTripleI(int first, int second, int third);
    public abstract void clearJ();
	public abstract void setValueJ(int value);
    public abstract void setValuePairJ(int first, int second);
    public abstract void clearK();
	public abstract void setValueK(int value);
    public abstract void setValuePairK(int first, int second);
    public abstract void clearL();
	public abstract boolean isFlagL(int value);
    public abstract void clearM();
	public abstract boolean isFlagM(int value);
    public abstract void clearN();
	public abstract void setValueN(int value);
    public abstract void clearO();
	public abstract void setValueO(int value);
    public abstract void clearP();
	public abstract void setValueP(int value);
    public abstract void clearQ();
	public abstract boolean isFlagQ(int value);
    public abstract void clearR();
	public abstract boolean isFlagR(int value);
	public abstract int getCountS();
	public abstract void setValueS(int value);
	public abstract void setValueT(int value);
	public abstract boolean isFlagT();
	/**
	 * Returns raw lists, so element types are not checked by the compiler and callers must cast.
	 */
	public abstract ArrayList getListU();
	public abstract void setValueU(int value);
	public abstract void clearV();
	public abstract List getListW();
	public abstract void clearX();
	public abstract void clearY();
	public abstract List getListZ();
	public abstract void resetB();
	public abstract void resetC();
	public abstract void resetD();
	public abstract void resetE();
	public abstract void resetF();
	public abstract void resetG();
	public abstract void resetH();
	public abstract void resetI();
	public abstract void resetJ();
	public abstract void resetK();
	public abstract void resetL();
	public abstract void resetM();
	public abstract void resetN();
	public abstract void resetO();
	public abstract void resetP();
	public abstract void resetR();
	public abstract void resetS();
	public abstract void resetT();
	public abstract void resetU();
	public abstract void resetV();
	public abstract Calibration getCalibration();
	/**
	 * Takes a Context so implementations can reach app resources or storage when building the
	 * list.
	 */
	public abstract ArrayList loadList(Context context, String value);
}
