/*
 * Decodes a KISS settings payload from a KissSerialData stream into fields and encodes them back
 * into a SET_SETTINGS message. The constructor reads a fixed sequence, scales fixed-point integers
 * to floats and offsets command values. It then reads further blocks only while the version byte
 * it read exceeds 100, 101, 102, 103 and 104 in turn. getKissData pushes the fields in the same
 * sequence with the inverse scaling and the same version gates, updating the payload size after
 * each block. The main roll, pitch and yaw gains, the rate arrays, serialNumber, version and
 * isActive are inherited fields.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.serial.KissSerialData;
import com.fennetec.pidflight.serial.KissSerialProtocol;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings106 extends SettingsModel
{
    private float[] accTrim = new float[2];
    private int[] accZero = new int[3];
    /**
     * Holds four entries from the base block, plus a fifth only when version is above 103;
     * getKissData reads index 4 only under that same condition.
     */
    private ArrayList<Integer> auxFunk = new ArrayList<>();
    float[] tpa = new float[3];
    int actKey = 0;
    private int[] tpaBP = new int[2];
    private int[] tpaBPI = new int[4];
    private float[] voltage = new float[3];
    private int[] voltagePercent = new int[3];
    private int loggerConfig = 0;
    private int secret = 0;
    private int[] rgb = new int[3];
    private int[] cbO = new int[3];
    private float vbatAlarm = 0.0f;
    private int rxType;
    private int ppmChanOrder;
    private int copterType;
    private int active3DMode;
    private int escOneshot125;
    private int minCommand16;
    private int midCommand16;
    private int minThrottle16;
    private int maxThrottle16;
    private int tyMid16;
    private int tyInv8;
    private float maxAng;
    private int lpf;
    int escOneshot42;
    int failsaveSeconds;
    int boardRotation;
    private int customTpaInfluence;
    private int batteryInfluence;
    private int lapTimerTypeAndInterface;
    private int lapTimerTransponderId;
    private int loggerDebugVariables;
    private int notchFilterEnable;
    private int notchFilterCenter;
    private int notchFilterCut;
    private int yawCfilter;

    /**
     * Fields must be read in exactly the order the payload lays them out, because each read
     * consumes the next bytes; moving a line shifts every field after it.
     */
    public Settings106(KissSerialData serialData)
    {
        // Gains are sent as thousandths, so a raw 5500 becomes 5.5.
        rollP = serialData.read16(false) / 1e3f;
        pitchP = serialData.read16(false) / 1e3f;
        yawP = serialData.read16(false) / 1e3f;
        rollI = serialData.read16(false) / 1e3f;
        pitchI = serialData.read16(false) / 1e3f;
        yawI = serialData.read16(false) / 1e3f;
        rollD = serialData.read16(false) / 1e3f;
        pitchD = serialData.read16(false) / 1e3f;
        yawD = serialData.read16(false) / 1e3f;
        for(int i = 0; i < otherPids.length; i++) otherPids[i] = serialData.read16(false) / 1e3f;
        for(int i = 0; i < accTrim.length; i++) accTrim[i] = serialData.read16(false) / 1e3f;
        for(int i = 0; i < rcRate.length; i++) rcRate[i] = serialData.read16(false) / 1e3f;
        for(int i = 0; i < rpyExpo.length; i++) rpyExpo[i] = serialData.read16(false) / 1e3f;
        for(int i = 0; i < rpyCurve.length; i++) rpyCurve[i] = serialData.read16(false) / 1e3f;

        rxType = serialData.read16(false);
        ppmChanOrder = serialData.read16(false);
        copterType = serialData.read16(false);
        active3DMode = serialData.read16(false);
        escOneshot125 = serialData.read16(false);
        // Command and throttle values travel as offsets from 1000, so a raw 0 is stored as 1000
        // and a raw 850 as 1850.
        minCommand16 = serialData.read16(false) + 1000;
        midCommand16 = serialData.read16(false) + 1000;
        minThrottle16 = serialData.read16(false) + 1000;
        maxThrottle16 = serialData.read16(false) + 1000;
        tyMid16 = serialData.read16(false);
        tyInv8 = serialData.read8();

        for(int i = 0; i < accZero.length; i++) accZero[i] = serialData.read16(false);

        for(int i = 0; i < 4; i++) auxFunk.add(i, serialData.read8());

        // The raw angle is divided by 14.3, so a raw 143 becomes 10.0; getKissData multiplies by
        // the same factor.
        maxAng = serialData.read16(false) / 14.3f;
        lpf = serialData.read8();

        for(int i = 0; i < serialNumber.length; i++) serialNumber[i] = (byte)serialData.read8();

        // The version is read here, partway through the payload, and it decides which of the later
        // blocks exist.
        version = serialData.read8();

        for(int i = 0; i < tpa.length; i++) tpa[i] = serialData.read16(false) / 1e3f;

        escOneshot42 = serialData.read8();
        failsaveSeconds = serialData.read8();
        // Each gate is cumulative. A version of 103 reads the blocks for above 100, 101 and 102
        // but skips those for above 103 and 104, leaving those fields at their defaults.
        if(version > 100)
        {
            boardRotation = serialData.read8();
            isActive = serialData.read8();
            actKey = 0;
        }
        if(version > 101)
        {
            customTpaInfluence = serialData.read8();
            for(int i = 0; i < tpaBP.length; i++) tpaBP[i] = serialData.read8();
            for(int i = 0; i < tpaBPI.length; i++) tpaBPI[i] = serialData.read8();
            batteryInfluence = serialData.read8();
            // Voltages are sent in tenths, so a raw 37 becomes 3.7.
            for(int i = 0; i < voltage.length; i++) voltage[i] = serialData.read16(false) / 1e1f;
            for(int i = 0; i < voltagePercent.length; i++) voltagePercent[i] = serialData.read8();
        }
        if(version > 102)
        {
            secret = serialData.read8();
            loggerConfig = serialData.read8();
        }

        if(version > 103)
        {
            for(int i = 0; i < rgb.length; i++)
            {
                rgb[i] = serialData.read8();
            }
            vbatAlarm = serialData.read16(false) / 1e1f;
            for(int i = 0; i < cbO.length; i++)
            {
                cbO[i] = serialData.read16(false);
            }
            auxFunk.add(4, serialData.read8());

            lapTimerTypeAndInterface = serialData.read8();
            lapTimerTransponderId = serialData.read16(false);
            loggerDebugVariables = serialData.read8();
        }

        if(version > 104)
        {
            notchFilterEnable = serialData.read8();
            notchFilterCenter = serialData.read16(false);
            notchFilterCut = serialData.read16(false);
            yawCfilter = serialData.read8();
        }
    }

    /**
     * Builds the outgoing settings message. Floats are scaled back and cast to int, which
     * truncates toward zero, so a value that was not a whole number of thousandths loses its
     * remainder.
     */
    @Override
    public KissSerialData getKissData()
    {
        KissSerialData serialData = new KissSerialData(KissSerialProtocol.SET_SETTINGS);
        serialData.push16((int)(getRollP() * 1e3f),false);
        serialData.push16((int)(getPitchP() * 1e3f),false);
        serialData.push16((int)(getYawP() * 1e3f),false);
        serialData.push16((int)(getRollI() * 1e3f),false);
        serialData.push16((int)(getPitchI() * 1e3f),false);
        serialData.push16((int)(getYawI() * 1e3f),false);
        serialData.push16((int)(getRollD() * 1e3f),false);
        serialData.push16((int)(getPitchD() * 1e3f),false);
        serialData.push16((int)(getYawD() * 1e3f),false);
        for(int i = 0; i < otherPids.length; i++) serialData.push16((int)(otherPids[i] * 1e3f),false);
        for(int i = 0; i < accTrim.length; i++) serialData.push16((int)(accTrim[i] * 1e3f),false);
        for(int i = 0; i < rcRate.length; i++) serialData.push16((int)(rcRate[i] * 1e3f),false);
        for(int i = 0; i < rpyExpo.length; i++) serialData.push16((int)(rpyExpo[i] * 1e3f),false);
        for(int i = 0; i < rpyCurve.length; i++) serialData.push16((int)(rpyCurve[i] * 1e3f),false);
        serialData.push16(rxType,false);
        serialData.push16(ppmChanOrder,false);
        serialData.push16(copterType,false);
        serialData.push16(active3DMode,false);
        serialData.push16(escOneshot125,false);
        serialData.push16(minCommand16 - 1000,false);
        serialData.push16(midCommand16 - 1000,false);
        serialData.push16(minThrottle16 - 1000,false);
        serialData.push16(maxThrottle16 - 1000,false);
        serialData.push16(tyMid16,false);
        serialData.push8(tyInv8);
        for(int i = 0; i < accZero.length; i++) serialData.push16(accZero[i],false);
        // The sequence leaves out serialNumber, version and isActive, which the constructor reads.
        // From here on, the write positions differ from the read positions.
        for(int i = 0; i < 4; i++) serialData.push8(auxFunk.get(i));
        serialData.push16((int)(maxAng * 14.3f),false);
        serialData.push8(lpf);
        for(int i = 0; i < tpa.length; i++) serialData.push16((int)(tpa[i] * 1e3f),false);
        serialData.push8(escOneshot42);
        serialData.push8(failsaveSeconds);

        // Each later block resets the size, so the last gate passed decides it. Version 100 stays
        // at 88, 103 ends at 112, and 105 or higher ends at 142.
        serialData.setPayloadSize(88);

        if(version > 100)
        {

            // The two extra words are pushed only when activated, yet the size below is set to 93
            // either way.
            if (isActivated()) {
                // two zero 16-bit words when activated
                serialData.push16( 0 , false);
                serialData.push16( 0 , false);
            }

            serialData.push8(boardRotation);
            serialData.setPayloadSize(93);
        }
        if(version > 101)
        {
            serialData.push8(customTpaInfluence);
            for(int i = 0; i < tpaBP.length; i++) serialData.push8(tpaBP[i]);
            for(int i = 0; i < tpaBPI.length; i++) serialData.push8(tpaBPI[i]);
            serialData.push8(batteryInfluence);
            for(int i = 0; i < voltage.length; i++) serialData.push16((int)(voltage[i] * 1e1f),false);
            for(int i = 0; i < voltagePercent.length; i++) serialData.push8(voltagePercent[i]);
            serialData.setPayloadSize(110);
        }
        if(version > 102) {
            serialData.push8(secret);
            serialData.push8(loggerConfig);
            serialData.setPayloadSize(112);
        }

        if(version > 103)
        {
            for(int i = 0; i < rgb.length; i++)
            {
                serialData.push8(rgb[i]);
            }
            serialData.push16((int)(vbatAlarm * 1e1f),false);
            for(int i = 0; i < cbO.length; i++)
            {
                serialData.push16(cbO[i],false);
            }
            // This reads the fifth aux entry, which the constructor added only for versions above
            // 103, matching this gate.
            serialData.push8(auxFunk.get(4));

            serialData.push8(lapTimerTypeAndInterface);
            serialData.push16(lapTimerTransponderId,false);
            serialData.push8(loggerDebugVariables);
            serialData.setPayloadSize(136);
        }
        if(version > 104)
        {
            serialData.push8(notchFilterEnable);
            serialData.push16(notchFilterCenter,false);
            serialData.push16(notchFilterCut,false);
            serialData.push8(yawCfilter);
            serialData.setPayloadSize(142);

        }
        return serialData;
    }

    /**
     * Only version 106 gets the release-candidate label wrapped around the inherited version name;
     * every other version returns that name unchanged.
     */
    @Override
    public String getFirmwareVersionName()
    {
        String name = null;
        switch(version)
        {
            case 106:
                name = "1.1RC6 (" + getVersionName()+ ")";
                break;
            default:
                name = getVersionName();
                break;
        }
        return name;
    }

    /**
     * Lists every field, including serialNumber, version and actKey, which getKissData does not
     * send.
     */
    @Override
    public String toString()
    {
        return "Settings106{" +
            "rollP=" + rollP +
            ", rollI=" + rollI +
            ", rollD=" + rollD +
            ", pitchP=" + pitchP +
            ", accTrim=" + Arrays.toString(accTrim) +
            ", pitchI=" + pitchI +
            ", pitchD=" + pitchD +
            ", rxType=" + rxType +
            ", ppmChanOrder=" + ppmChanOrder +
            ", yawP=" + yawP +
            ", copterType=" + copterType +
            ", yawI=" + yawI +
            ", yawD=" + yawD +
            ", active3DMode=" + active3DMode +
            ", otherPids=" + Arrays.toString(otherPids) +
            ", escOneshot125=" + escOneshot125 +
            ", minCommand16=" + minCommand16 +
            ", rcRate=" + Arrays.toString(rcRate) +
            ", midCommand16=" + midCommand16 +
            ", minThrottle16=" + minThrottle16 +
            ", rpyExpo=" + Arrays.toString(rpyExpo) +
            ", maxThrottle16=" + maxThrottle16 +
            ", rpyCurve=" + Arrays.toString(rpyCurve) +
            ", tyMid16=" + tyMid16 +
            ", tyInv8=" + tyInv8 +
            ", serialNumber=" + Arrays.toString(serialNumber) +
            ", accZero=" + Arrays.toString(accZero) +
            ", version=" + version +
            ", auxFunk=" + auxFunk +
            ", isActive=" + isActive +
            ", maxAng=" + maxAng +
            ", lpf=" + lpf +
            ", tpa=" + Arrays.toString(tpa) +
            ", escOneshot42=" + escOneshot42 +
            ", failsaveSeconds=" + failsaveSeconds +
            ", actKey=" + actKey +
            ", boardRotation=" + boardRotation +
            ", customTpaInfluence=" + customTpaInfluence +
            ", tpaBP=" + Arrays.toString(tpaBP) +
            ", tpaBPI=" + Arrays.toString(tpaBPI) +
            ", batteryInfluence=" + batteryInfluence +
            ", voltage=" + Arrays.toString(voltage) +
            ", voltagePercent=" + Arrays.toString(voltagePercent) +
            ", loggerConfig=" + loggerConfig +
            ", secret=" + secret +
            ", rgb=" + Arrays.toString(rgb) +
            ", cbO=" + Arrays.toString(cbO) +
            ", vbatAlarm=" + vbatAlarm +
            ", lapTimerTypeAndInterface=" + lapTimerTypeAndInterface +
            ", lapTimerTransponderId=" + lapTimerTransponderId +
            ", loggerDebugVariables=" + loggerDebugVariables +
            ", notchFilterEnable=" + notchFilterEnable +
            ", notchFilterCenter=" + notchFilterCenter +
            ", notchFilterCut=" + notchFilterCut +
            ", yawCfilter=" + yawCfilter +
            '}';
    }
}
