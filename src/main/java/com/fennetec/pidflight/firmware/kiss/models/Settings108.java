/*
 * Holds the settings block of a KISS flight controller for firmware versions 108 and later. The
 * constructor decodes a settings payload field by field from KissSerialData, and getKissData
 * encodes the editable fields back into a SET_SETTINGS message in the same order. Each read and
 * push takes the next bytes in sequence, so the order in the two methods must match exactly:
 * moving one field in either method shifts every field after it. The version read from the payload
 * and the is109RC25 flag decide which trailing blocks are read and written, and
 * getFirmwareVersionName uses the same two values to label the firmware.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.serial.KissSerialData;
import com.fennetec.pidflight.serial.KissSerialProtocol;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fields are kept in display units. Most are raw integers, while gains, rates, angles and voltages
 * are divided by a fixed factor on read and multiplied back on write. The serial number, version,
 * isActive and lipoConnected are read from the payload but not pushed by getKissData.
 */
@SuppressWarnings("WeakerAccess")
public class Settings108 extends SettingsModel {


    /**
     * Set only by the constructor, when a payload with version above 108 still has bytes after
     * reverseMotors. getKissData then writes aux slot 8 and adaptiveFilter back, and version 109
     * is labelled RC25 rather than RC10.
     */
    boolean is109RC25 = false;

    private float[] accTrim = new float[2];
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
    private int[] accZero = new int[3];
    /**
     * Aux channel bytes collected from several places in the payload: slots 0-3, then 4, then 5-7,
     * then 8, 9-10 and 11 as the version allows. ArrayList.add(index, value) throws
     * IndexOutOfBoundsException when index is above the current size, so slots must be added in
     * this order.
     */
    private ArrayList<Integer> aux = new ArrayList<>();
    private float maxAng;
    private int lpf;
    float[] tpa = new float[3];
    int escOneshot42;
    int failsaveSeconds;
    int actKey = 0;
    int boardRotation;
    private int customTpaInfluence;
    private int[] tpaBP = new int[2];
    private int[] tpaBPI = new int[4];
    private int batteryInfluence;
    private float[] voltage = new float[3];
    private int[] voltagePercent = new int[3];
    private int loggerConfig = 0;
    /**
     * The constructor always reads this byte, so this default of 32 never survives construction.
     */
    private int vtxChannel = 32;
    private int[] rgb = new int[3];
    private int[] cbO = new int[3];
    private float vbatAlarm = 0;
    private int lapTimerTypeAndInterface;
    private int lapTimerTransponderId;
    private int loggerDebugVariables;
    private int notchFilterEnable1;
    private int notchFilterCenter1;
    private int notchFilterCut1;
    private int notchFilterEnable2;
    private int notchFilterCenter2;
    private int notchFilterCut2;
    private int yawCfilter;
    private int vtxType;
    private int vtxPowerLow;
    private int vtxPowerHigh;
    private int mahAlarm;
    private int lipoConnected;
    /**
     * Three bytes read after lipoConnected and written back directly after mahAlarm.
     */
    private ArrayList<Integer> db = new ArrayList<>();

    private int motorBuzzer;
    private int loopTimeDivider;
    private int yawLpf;
    private int dLpf;
    private int reverseMotors;
    private int adaptiveFilter;
    private int ledBrightness;
    /**
     * Read for versions above 109, but getKissData sets it to 0 before pushing, so the value read
     * is never sent back.
     */
    private int tmp;
    private int setPointIntoD;
    private int escOutputLayout;

    @SuppressWarnings("unused")
    public Settings108(KissSerialData serialData) {
        // Gains arrive as integers in thousandths: a raw 4500 becomes 4.5f. The same /1000 scale
        // applies to otherPids, accTrim, rcRate, rpyExpo, rpyCurve and tpa below.
        rollP = serialData.read16(false) / 1000f;
        pitchP = serialData.read16(false) / 1000f;
        yawP = serialData.read16(false) / 1000f;

        rollI = serialData.read16(false) / 1000f;
        pitchI = serialData.read16(false) / 1000f;
        yawI = serialData.read16(false) / 1000f;

        rollD = serialData.read16(false) / 1000f;
        pitchD = serialData.read16(false) / 1000f;
        yawD = serialData.read16(false) / 1000f;

        for (int i = 0; i < otherPids.length; i++) {
            otherPids[i] = serialData.read16(false) / 1000f;
        }
        for (int i = 0; i < accTrim.length; i++) {
            accTrim[i] = serialData.read16(false) / 1000f;
        }
        for (int i = 0; i < rcRate.length; i++) {
            rcRate[i] = serialData.read16(false) / 1000f;
        }
        for (int i = 0; i < rpyExpo.length; i++) {
            rpyExpo[i] = serialData.read16(false) / 1000f;
        }
        for (int i = 0; i < rpyCurve.length; i++) {
            rpyCurve[i] = serialData.read16(false) / 1000f;
        }

        // These five values are stored unscaled.
        rxType = serialData.read16(false);
        ppmChanOrder = serialData.read16(false);
        copterType = serialData.read16(false);
        active3DMode = serialData.read16(false);
        escOneshot125 = serialData.read16(false);
        // The wire value is offset by 1000: a raw 50 is stored as 1050, and getKissData subtracts
        // 1000 before pushing.
        minCommand16 = serialData.read16(false) + 1000;
        midCommand16 = serialData.read16(false) + 1000;
        minThrottle16 = serialData.read16(false) + 1000;
        maxThrottle16 = serialData.read16(false) + 1000;
        tyMid16 = serialData.read16(false);
        tyInv8 = serialData.read8();

        for (int i = 0; i < accZero.length; i++) {
            accZero[i] = serialData.read16(false);
        }

        // Only the first four aux slots sit here; the rest come later in the payload.
        for (int i = 0; i < 4; i++) {
            aux.add(i, serialData.read8());
        }

        // The wire value is divided by 14.3: a raw 715 gives 50.0, and getKissData multiplies by
        // 14.3 to reverse it.
        maxAng = (serialData.read16(false) / 14.3f);
        lpf = serialData.read8();

        // Twelve bytes, formatted by getSerialNumber and not written back.
        for (int i = 0; i < serialNumber.length; i++) {
            serialNumber[i] = (byte) serialData.read8();
        }

        // Every later version test in this constructor and in getKissData depends on this value.
        version = serialData.read8();

        for (int i = 0; i < tpa.length; i++) {
            tpa[i] = serialData.read16(false) / 1000f;
        }

        escOneshot42 = serialData.read8();
        failsaveSeconds = serialData.read8();
        boardRotation = serialData.read8();
        // A single byte, and isActivated treats only 1 as active. actKey is reset to 0 rather than
        // read.
        isActive = serialData.read8();
        actKey = 0;
        customTpaInfluence = serialData.read8();

        for (int i = 0; i < tpaBP.length; i++) {
            tpaBP[i] = serialData.read8();
        }

        for (int i = 0; i < tpaBPI.length; i++) {
            tpaBPI[i] = serialData.read8();
        }

        batteryInfluence = serialData.read8();

        for (int i = 0; i < voltage.length; i++) {
            // Tenths: a raw 148 becomes 14.8f. vbatAlarm below uses the same scale.
            voltage[i] = serialData.read16(false) / 10f;
        }

        for (int i = 0; i < voltagePercent.length; i++) {
            voltagePercent[i] = serialData.read8();
        }

        vtxChannel = serialData.read8();
        loggerConfig = serialData.read8();

        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = serialData.read8();
        }

        vbatAlarm = serialData.read16(false) / 10f;

        for (int i = 0; i < cbO.length; i++) {
            // Stored as raw 16-bit values, with no scale.
            cbO[i] = serialData.read16(false);
        }

        // The list holds exactly four entries here, so slot 4 is appended at the end.
        aux.add(4, serialData.read8());
        lapTimerTypeAndInterface = serialData.read8();
        lapTimerTransponderId = serialData.read16(false);
        loggerDebugVariables = serialData.read8();
        notchFilterEnable1 = serialData.read8();
        notchFilterCenter1 = serialData.read16(false);
        notchFilterCut1 = serialData.read16(false);
        notchFilterEnable2 = serialData.read8();
        notchFilterCenter2 = serialData.read16(false);
        notchFilterCut2 = serialData.read16(false);
        yawCfilter = serialData.read8();
        vtxType = serialData.read8();
        vtxPowerLow = serialData.read16(false);
        vtxPowerHigh = serialData.read16(false);

        for (int i = 5; i < 8; i++) {
            aux.add(i, serialData.read8());
        }

        mahAlarm = serialData.read16(false);
        // Only the constructor touches this field, so it adds nothing to the message built by
        // getKissData.
        lipoConnected = serialData.read8();

        for (int i = 0; i < 3; i++) {
            db.add(i, serialData.read8());
        }

        // The last field common to every version handled here; everything after it depends on
        // version.
        motorBuzzer = serialData.read8();


        // Versions above 109 (and 109 itself) add four bytes. The two bytes after them are
        // optional, and has8 checks whether the payload still carries them; when it does,
        // is109RC25 records this so getKissData pushes them back.
        if (version > 108) {
            loopTimeDivider = serialData.read8();
            yawLpf = serialData.read8();
            dLpf = serialData.read8();
            reverseMotors = serialData.read8();

            if (serialData.has8()) {
                is109RC25 = true;
                aux.add(8, serialData.read8());
                adaptiveFilter = serialData.read8();
            }
        }

        // Versions above 109 add aux slots 9 and 10. add(9) needs the list to hold nine entries
        // already, so this block relies on slot 8 having been read above.
        if (version > 109) {
            aux.add(9, serialData.read8());
            aux.add(10, serialData.read8());
            ledBrightness = serialData.read8();
            tmp = serialData.read8();
        }

        // Each version test is strictly greater-than, so version 112 gets aux slot 11 and
        // setPointIntoD but not escOutputLayout, which starts above 112.
        if (version > 110) {
            aux.add(11, serialData.read8());
            setPointIntoD = serialData.read8();
        }

        if (version > 112) {
            escOutputLayout = serialData.read8();
        }
    }

    /**
     * Builds a SET_SETTINGS message by pushing fields in the constructor's read order and undoing
     * each scale (*1000, *14.3, *10 or -1000). The int cast truncates toward zero rather than
     * rounding, so 2.5999f*1000, about 2599.9, is sent as 2599. The payload size is set after the
     * common fields and then again by each version block that applies, each time to that block's
     * constant, so the last matching block decides the final size.
     */
    @Override
    @SuppressWarnings("Duplicates")
    public KissSerialData getKissData() {
        KissSerialData serialData = new KissSerialData(KissSerialProtocol.SET_SETTINGS);

        serialData.push16((int) (getRollP() * 1000), false);
        serialData.push16((int) (getPitchP() * 1000), false);
        serialData.push16((int) (getYawP() * 1000), false);
        serialData.push16((int) (getRollI() * 1000), false);
        serialData.push16((int) (getPitchI() * 1000), false);
        serialData.push16((int) (getYawI() * 1000), false);
        serialData.push16((int) (getRollD() * 1000), false);
        serialData.push16((int) (getPitchD() * 1000), false);
        serialData.push16((int) (getYawD() * 1000), false);

        for (int i = 0; i < otherPids.length; i++) {
            serialData.push16((int) (otherPids[i] * 1000), false);
        }

        for (int i = 0; i < accTrim.length; i++) {
            serialData.push16((int) (accTrim[i] * 1000), false);
        }

        for (int i = 0; i < rcRate.length; i++) {
            serialData.push16((int) (rcRate[i] * 1000), false);
        }

        for (int i = 0; i < rpyExpo.length; i++) {
            serialData.push16((int) (rpyExpo[i] * 1000), false);
        }

        for (int i = 0; i < rpyCurve.length; i++) {
            serialData.push16((int) (rpyCurve[i] * 1000), false);
        }

        serialData.push16(rxType, false);
        serialData.push16(ppmChanOrder, false);
        serialData.push16(copterType, false);
        serialData.push16(active3DMode, false);
        serialData.push16(escOneshot125, false);
        serialData.push16(minCommand16 - 1000, false);
        serialData.push16(midCommand16 - 1000, false);
        serialData.push16(minThrottle16 - 1000, false);
        serialData.push16(maxThrottle16 - 1000, false);
        serialData.push16(tyMid16, false);
        serialData.push8(tyInv8);

        for (int i = 0; i < accZero.length; i++) {
            serialData.push16(accZero[i], false);
        }

        // Aux slots are pushed at the same positions the constructor read them from: 0-3 here, 4
        // after cbO, 5-7 after vtxPowerHigh.
        for (int i = 0; i < 4; i++) {
            serialData.push8(aux.get(i));
        }

        serialData.push16((int) (maxAng * 14.3f), false);
        serialData.push8(lpf);

        for (int i = 0; i < tpa.length; i++) {
            serialData.push16((int) (tpa[i] * 1000), false);
        }

        serialData.push8(escOneshot42);
        serialData.push8(failsaveSeconds);

        // When isActivated() is true, two 16-bit zeros are pushed before boardRotation; otherwise
        // nothing is written at this point.
        if (isActivated()) {
            serialData.push16(0, false);
            serialData.push16(0, false);
        }

        serialData.push8(boardRotation);
        serialData.push8(customTpaInfluence);

        for (int i = 0; i < tpaBP.length; i++) {
            serialData.push8(tpaBP[i]);
        }

        for (int i = 0; i < tpaBPI.length; i++) {
            serialData.push8(tpaBPI[i]);
        }

        serialData.push8(batteryInfluence);

        for (int i = 0; i < voltage.length; i++) {
            // Tenths back to integers: 14.8f becomes 148. vbatAlarm uses the same scale below.
            serialData.push16((int) (voltage[i] * 10), false);
        }

        for (int i = 0; i < voltagePercent.length; i++) {
            serialData.push8(voltagePercent[i]);
        }

        serialData.push8(vtxChannel);
        serialData.push8(loggerConfig);

        for (int i = 0; i < rgb.length; i++) {
            serialData.push8(rgb[i]);
        }

        serialData.push16((int) (vbatAlarm * 10), false);

        for (int i = 0; i < cbO.length; i++) {
            serialData.push16(cbO[i], false);
        }

        serialData.push8(aux.get(4));
        serialData.push8(lapTimerTypeAndInterface);
        serialData.push16(lapTimerTransponderId, false);
        serialData.push8(loggerDebugVariables);
        serialData.push8(notchFilterEnable1);
        serialData.push16(notchFilterCenter1, false);
        serialData.push16(notchFilterCut1, false);
        serialData.push8(notchFilterEnable2);
        serialData.push16(notchFilterCenter2, false);
        serialData.push16(notchFilterCut2, false);
        serialData.push8(yawCfilter);
        serialData.push8(vtxType);
        serialData.push16(vtxPowerLow, false);
        serialData.push16(vtxPowerHigh, false);

        for (int i = 5; i < 8; i++) {
            serialData.push8(aux.get(i));
        }

        serialData.push16(mahAlarm, false);

        for (int i = 0; i < 3; i++) {
            serialData.push8(db.get(i));
        }

        serialData.push8(motorBuzzer);

        // Declared payload size for the common fields; the version blocks below overwrite it.
        serialData.setPayloadSize(161);


        // Mirrors the constructor's block for versions above 108. The aux slot 8 and
        // adaptiveFilter pair is sent only when the constructor received it.
        if (version > 108) {
            serialData.push8(loopTimeDivider);
            serialData.push8(yawLpf);
            serialData.push8(dLpf);
            serialData.push8(reverseMotors);

            if (is109RC25) {
                serialData.push8(aux.get(8));
                serialData.push8(adaptiveFilter);
            }

            // The two bytes above count only when they were pushed.
            serialData.setPayloadSize(is109RC25 ? 167 : 165);
        }

        // Each block below pushes its extra fields and then sets the size for that version: 171,
        // 173 and 174.
        if (version > 109) {
            serialData.push8(aux.get(9));
            serialData.push8(aux.get(10));
            serialData.push8(ledBrightness);
            // tmp is always sent as 0, and the field stays 0 afterwards, so toString called after
            // this shows 0.
            tmp = 0;
            serialData.push8(tmp);
            serialData.setPayloadSize(171);
        }

        if (version > 110) {
            serialData.push8(aux.get(11));
            serialData.push8(setPointIntoD);
            serialData.setPayloadSize(173);
        }

        if (version > 112) {
            serialData.push8(escOutputLayout);
            serialData.setPayloadSize(174);
        }


        // From FC.KISS_CRC2_VERSION on, setCrc2 marks the message to use the second CRC form.
        if (version >= FC.KISS_CRC2_VERSION) {
            serialData.setCrc2(true);
        }

        return serialData;
    }

    /**
     * Maps versions 108 to 111 to release labels with the version name in parentheses, and splits
     * 109 into RC25 or RC10 by is109RC25. Any other version, such as 112, returns getVersionName()
     * alone.
     */
    @Override
    public String getFirmwareVersionName() {
        String name;

        switch (version) {
            case 108:
                name = "1.2 (" + getVersionName() + ")";
                break;

            case 109:
                name = is109RC25 ? "1.3RC25 (" + getVersionName() + ")" : "1.3RC10 (" + getVersionName() + ")";
                break;

            case 110:
                name = "1.3RC30 (" + getVersionName() + ")";
                break;

            case 111:
                name = "1.3RC34C (" + getVersionName() + ")";
                break;

            default:
                name = getVersionName();
                break;
        }

        return name;
    }

    /**
     * Lists only this class's fields; the PID, rate, version and serial values held in
     * SettingsModel are left out.
     */
    @Override
    public String toString() {
        return "Settings108{" +
                "accTrim=" + Arrays.toString(accTrim) +
                ", rxType=" + rxType +
                ", ppmChanOrder=" + ppmChanOrder +
                ", copterType=" + copterType +
                ", active3DMode=" + active3DMode +
                ", escOneshot125=" + escOneshot125 +
                ", minCommand16=" + minCommand16 +
                ", midCommand16=" + midCommand16 +
                ", minThrottle16=" + minThrottle16 +
                ", maxThrottle16=" + maxThrottle16 +
                ", tyMid16=" + tyMid16 +
                ", tyInv8=" + tyInv8 +
                ", accZero=" + Arrays.toString(accZero) +
                ", aux=" + aux +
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
                ", vtxChannel=" + vtxChannel +
                ", rgb=" + Arrays.toString(rgb) +
                ", cbO=" + Arrays.toString(cbO) +
                ", vbatAlarm=" + vbatAlarm +
                ", lapTimerTypeAndInterface=" + lapTimerTypeAndInterface +
                ", lapTimerTransponderId=" + lapTimerTransponderId +
                ", loggerDebugVariables=" + loggerDebugVariables +
                ", notchFilterEnable1=" + notchFilterEnable1 +
                ", notchFilterCenter1=" + notchFilterCenter1 +
                ", notchFilterCut1=" + notchFilterCut1 +
                ", notchFilterEnable2=" + notchFilterEnable2 +
                ", notchFilterCenter2=" + notchFilterCenter2 +
                ", notchFilterCut2=" + notchFilterCut2 +
                ", yawCfilter=" + yawCfilter +
                ", vtxType=" + vtxType +
                ", vtxPowerLow=" + vtxPowerLow +
                ", vtxPowerHigh=" + vtxPowerHigh +
                ", mahAlarm=" + mahAlarm +
                ", lipoConnected=" + lipoConnected +
                ", db=" + db +
                ", motorBuzzer=" + motorBuzzer +
                ", loopTimeDivider=" + loopTimeDivider +
                ", yawLpf=" + yawLpf +
                ", dLpf=" + dLpf +
                ", reverseMotors=" + reverseMotors +
                ", adaptiveFilter=" + adaptiveFilter +
                ", ledBrightness=" + ledBrightness +
                ", tmp=" + tmp +
                '}';
    }
}
