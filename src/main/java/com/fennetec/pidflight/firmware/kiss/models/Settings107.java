/*
 * Parses a KISS settings payload into typed fields and builds a SET_SETTINGS message from them
 * again. The constructor reads the buffer in one fixed order. A version byte read partway through
 * decides which later blocks are read, and getKissData pushes the fields in much the same order,
 * gated by the same version thresholds. Scaled values are divided on read and multiplied on write,
 * so a round trip keeps them up to integer truncation. The aux and db lists grow by position, so
 * the write side depends on the constructor having filled the entries for the same version.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.serial.KissSerialData;
import com.fennetec.pidflight.serial.KissSerialProtocol;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PID gains, otherPids, rcRate, rpyExpo, rpyCurve, serialNumber, version and isActive are not
 * declared here; they come from SettingsModel and are filled and written alongside the fields
 * below.
 */
public class Settings107 extends SettingsModel {

    private int rxType;
    private int ppmChanOrder;
    private int copterType;
    private int active3DMode;
    /**
     * This and the next three fields hold the raw wire value plus 1000: a raw 50 is stored as
     * 1050, and getKissData subtracts the 1000 again before pushing.
     */
    private int escOneshot125;
    private int minCommand16;
    private int midCommand16;
    private int minThrottle16;
    private int maxThrottle16;
    private int tyMid16;
    private int tyInv8;
    /**
     * Stored as the raw value divided by 14.3, so a raw 1001 becomes 70.0; writing multiplies back
     * by 14.3 and truncates to int.
     */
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

    private int vtxType;
    private int vtxPowerLow;
    private int vtxPowerHigh;
    private int mahAlarm;
    private int lipoConnected;
    private int motorBuzzer;

    private float accTrim[] = new float[2];
    private int accZero []= new int[3];
    /**
     * Filled by index: entries 0 to 3 always, entry 4 only when version is above 103, and entries
     * 5 to 7 only when it is above 106.
     */
    private ArrayList<Integer> aux = new ArrayList<>();
    float tpa[] = new float[3];
    /**
     * Set to 0 and only shown by toString; getKissData never pushes it.
     */
    int actKey = 0;
    private int[] tpaBP = new int[2];
    private int[] tpaBPI = new int[4];
    private float[] voltage = new float[3];
    private int[] voltagePercent = new int[3];
    private int loggerConfig = 0;
    /**
     * Keeps this default of 32 unless version is above 102. loggerConfig and vbatAlarm likewise
     * keep their defaults of 0 below their own thresholds.
     */
    private int vtxChannel = 32;
    private int[] rgb = new int[3];
    private int cbO[] = new int[3];
    private float vbatAlarm = 0.00f;
    /**
     * Gets exactly three entries, and only when version is above 106; getKissData reads the same
     * three indices under the same check.
     */
    private ArrayList<Integer> db = new ArrayList<>();

    /**
     * Every read advances the buffer, so changing the order or width of any read shifts all later
     * fields. Blocks after failsaveSeconds are read only when the version byte read below exceeds
     * each block's threshold.
     */
    public Settings107(KissSerialData data) {
        // Gains arrive as integers scaled by 1000: a raw 4500 becomes 4.5.
        rollP =  data.read16(false)/1000f;
        pitchP =  data.read16(false)/1000f;
        yawP =  data.read16(false)/1000f;
        rollI =  data.read16(false)/1000f;
        pitchI =  data.read16(false)/1000f;
        yawI =  data.read16(false)/1000f;
        rollD =  data.read16(false)/1000f;
        pitchD =  data.read16(false)/1000f;
        yawD =  data.read16(false)/1000f;

        for (int i = 0; i< otherPids.length; i++){
            otherPids[i] =  data.read16(false)/1000f;
        }

        for (int i = 0; i< accTrim.length; i++){
            accTrim[i] =  data.read16(false)/1000f;
        }

        for (int i = 0; i< rcRate.length; i++){
            rcRate[i] =  data.read16(false)/1000f;
        }

        for (int i = 0; i< rpyExpo.length; i++){
            rpyExpo[i] =  data.read16(false)/1000f;
        }

        for (int i = 0; i< rpyCurve.length; i++){
            rpyCurve[i] =  data.read16(false)/1000f;
        }

        rxType =  data.read16(false);
        ppmChanOrder =  data.read16(false);
        copterType =  data.read16(false);
        active3DMode =  data.read16(false);
        escOneshot125 =  data.read16(false);
        minCommand16 =  data.read16(false)+1000;
        midCommand16 =  data.read16(false)+1000;
        minThrottle16 =  data.read16(false)+1000;
        maxThrottle16 =  data.read16(false)+1000;
        tyMid16 =  data.read16(false);
        tyInv8 =  data.read8();

        for (int i = 0; i< accZero.length; i++){
            accZero[i] =  data.read16(false);
        }

        // The first four aux entries are read on every version; later blocks append at indices 4
        // and 5 to 7, which only works once these exist.
        for (int i = 0; i< 4; i++){
            aux.add (i, data.read8());
        }

        // Example: raw 1001 / 14.3 gives 70.0.
        maxAng =  data.read16(false)/14.3f;
        lpf =  data.read8();

        for (int i = 0; i< serialNumber.length; i++){
            serialNumber[i] = (byte) data.read8();
        }


        // This byte gates every conditional block below, so it must be read before them.
        version =  data.read8();

        for (int i = 0; i< tpa.length; i++){
            tpa[i] =  data.read16(false)/1000f;
        }

        escOneshot42 =  data.read8();
        failsaveSeconds =  data.read8();

        // The thresholds stack: a version 103 payload reads the blocks for 100, 101 and 102 but
        // stops before rgb.
        if (version > 100) {
            boardRotation =  data.read8();
            isActive =  data.read8();
            actKey = 0;
        }

        if (version > 101) {
            customTpaInfluence =  data.read8();

            for (int i = 0; i < tpaBP.length; i++) {
                tpaBP[i] = data.read8();
            }
            for (int i = 0; i < tpaBPI.length; i++) {
                tpaBPI[i] = data.read8();
            }

            batteryInfluence =  data.read8();

            for (int i = 0; i< voltage.length; i++){
                // Voltages use one decimal: a raw 37 becomes 3.7.
                voltage[i] =  data.read16(false)/10f;
            }

            for (int i = 0; i< voltagePercent.length; i++){
                voltagePercent[i] =  data.read8();
            }
        }
        if (version > 102) {
            vtxChannel=(data.read8());
            loggerConfig=( data.read8());
        }
        if (version > 103 ){
            for (int i = 0; i <  rgb.length ; i++ ) {
                rgb[i]=( data.read8());
            }

            vbatAlarm = ( data.read16(false)/10.0f);
            for (int i = 0; i <  cbO.length ; i++ ) {
                cbO[i]=( data.read16(false));
            }

            // add at index 4 needs the list to hold exactly four entries, which the earlier loop
            // of four reads guarantees.
            aux.add(4, data.read8());
            lapTimerTypeAndInterface = ( data.read8());
            lapTimerTransponderId = ( data.read16(false));
            loggerDebugVariables = ( data.read8());
        }
        if (version > 104 ) {
            notchFilterEnable = ( data.read8());
            notchFilterCenter = ( data.read16(false));
            notchFilterCut = ( data.read16(false));
            yawCfilter = ( data.read8());
        }
        // No block tests version above 105, so payloads of version 105 and 106 are read the same
        // way.
        if (version > 106 ){
            vtxType = (data.read8());
            vtxPowerLow = (data.read16(false));
            vtxPowerHigh = (data.read16(false));

            // Appends aux entries 5 to 7 after entry 4, so this relies on the version above 103
            // block having run, which any version above 106 ensures.
            for (int i = 5; i < 8; i++) {
                aux.add(i, data.read8());
            }

            mahAlarm = ( data.read16(false));
            lipoConnected = ( data.read8());

            for (int i = 0; i< 3; i++){
                db.add(i, data.read8());
            }

            motorBuzzer = (data.read8());
        }
  }

    /**
     * Builds the outgoing message in the same field order, so its layout must stay in step with
     * the constructor for each version.
     */
    @Override
    public KissSerialData getKissData() {
        KissSerialData data = new KissSerialData(KissSerialProtocol.SET_SETTINGS);

        // Multiplying by 1000 and casting to int drops any fraction: 4.5 becomes 4500, and 4.5007
        // also becomes 4500.
        data.push16((int) (getRollP()*1000), false);
        data.push16((int) (getPitchP()*1000), false);
        data.push16((int) (getYawP()*1000), false);
        data.push16((int) (getRollI()*1000), false);
        data.push16((int) (getPitchI()*1000), false);
        data.push16((int) (getYawI()*1000), false);
        data.push16((int)( getRollD()*1000), false);
        data.push16((int) (getPitchD()*1000), false);
        data.push16((int) (getYawD()*1000), false);

        for (int i = 0; i< otherPids.length; i++){
            data.push16((int) (otherPids[i]*1000), false);
        }

        for (int i = 0; i< accTrim.length; i++){
            data.push16((int) (accTrim[i]*1000), false);
        }

        for (int i = 0; i< rcRate.length; i++){
            data.push16((int) (rcRate[i]*1000), false);
        }

        for (int i = 0; i< rpyExpo.length; i++){
            data.push16((int) (rpyExpo[i]*1000), false);
        }

        for (int i = 0; i< rpyCurve.length; i++){
            data.push16((int) (rpyCurve[i]*1000), false);
        }

        data.push16(rxType, false);
        data.push16(ppmChanOrder, false);
        data.push16(copterType, false);
        data.push16(active3DMode, false);
        data.push16(escOneshot125, false);
        // Removes the 1000 offset the constructor added, so a stored 1050 goes out as 50.
        data.push16(minCommand16-1000, false);
        data.push16(midCommand16-1000, false);
        data.push16(minThrottle16-1000, false);
        data.push16(maxThrottle16-1000, false);
        data.push16(tyMid16, false);
        data.push8(tyInv8);

        for (int i = 0; i< accZero.length; i++){
            data.push16(accZero[i], false);
        }

        for (int i = 0; i< 4; i++){
            data.push8(aux.get(i));
        }

        // 70.0 times 14.3 gives about 1001, truncated by the cast.
        data.push16((int) (maxAng*14.3f), false);
        data.push8(lpf);

        // Unlike the read sequence, serialNumber and version are not pushed between lpf and tpa.
        for (int i = 0; i< tpa.length; i++){
            data.push16((int) (tpa[i]*1000), false);
        }

        data.push8(escOneshot42);
        data.push8(failsaveSeconds);

        // setPayloadSize is called again after each version block, so the last block reached sets
        // the final value: 88 when version is at most 100, up to 156 when it is above 106.
        data.setPayloadSize(88);
        if (version > 100) {
            // When isActivated() is true, two zero 16-bit values are pushed before boardRotation.
            if(isActivated()) {
                data.push16(0, false);
                data.push16(0, false);
            }
            data.push8(boardRotation);
            data.setPayloadSize(93);
        }

        if (version > 101) {
            data.push8(customTpaInfluence);
            for (int i = 0; i < tpaBP.length; i++) {
                data.push8(tpaBP[i]);
            }
            for (int i = 0; i < tpaBPI.length; i++) {
                data.push8(tpaBPI[i]);
            }

            data.push8(batteryInfluence);

            for (int i = 0; i< voltage.length; i++){
                // Multiplies by 10 to undo the read scaling: 3.7 becomes 37.
                data.push16((int) (voltage[i]*10), false);
            }

            for (int i = 0; i< voltagePercent.length; i++){
                data.push8(voltagePercent[i]);
            }
            data.setPayloadSize(110);
        }
        if (version > 102) {
            data.push8(vtxChannel);
            data.push8(loggerConfig);
            data.setPayloadSize(112);
        }

        if (version > 103 ){
            for (int i = 0; i <  rgb.length ; i++ ) {
                data.push8(rgb[i]);
            }

            // The alarm voltage uses the same scale of 10 as the voltage array: 3.5 goes out as
            // 35.
            data.push16((int) (vbatAlarm * 10.0f), false);
            for (int i = 0; i <  cbO.length ; i++ ) {
                data.push16(cbO[i], false);
            }

            // get(4) only succeeds if the constructor ran its version above 103 block. The same
            // check here keeps the two sides aligned as long as version matches what was read.
            data.push8(aux.get(4));
            data.push8(lapTimerTypeAndInterface);
            data.push16(lapTimerTransponderId, false);
            data.push8(loggerDebugVariables);

            data.setPayloadSize(136);
        }
        if (version > 104 ) {
            data.push8(notchFilterEnable);
            data.push16(notchFilterCenter, false);
            data.push16(notchFilterCut, false);
            data.push8(yawCfilter);
            data.setPayloadSize(142);
        }

        if (version > 106 ){
            data.push8(vtxType);
            data.push16(vtxPowerLow, false);
            data.push16(vtxPowerHigh, false);
            // Reads back aux entries 5 to 7, which exist only if the constructor saw a version
            // above 106.
            for (int i = 5; i < 8; i++) {
                data.push8(aux.get(i));
            }

            data.push16(mahAlarm, false);

            // Pushes the three db entries the constructor read under the same version check.
            for (int i = 0; i< 3; i++){
                data.push8(db.get(i));
            }

            data.push8(motorBuzzer);
            data.setPayloadSize(156);
        }

        return data;
    }




    @Override
    public String toString() {
        // The field order here follows neither the read nor the write sequence, so this output
        // does not reflect the wire layout.
        return "Settings107{" +
                "rollP=" + rollP +
                ", rollI=" + rollI +
                ", rollD=" + rollD +
                ", pitchP=" + pitchP +
                ", pitchI=" + pitchI +
                ", pitchD=" + pitchD +
                ", yawP=" + yawP +
                ", yawI=" + yawI +
                ", yawD=" + yawD +
                ", otherPids=" + Arrays.toString(otherPids) +
                ", accTrim=" + Arrays.toString(accTrim) +
                ", rxType=" + rxType +
                ", rcRate=" + Arrays.toString(rcRate) +
                ", ppmChanOrder=" + ppmChanOrder +
                ", copterType=" + copterType +
                ", rpyExpo=" + Arrays.toString(rpyExpo) +
                ", active3DMode=" + active3DMode +
                ", rpyCurve=" + Arrays.toString(rpyCurve) +
                ", escOneshot125=" + escOneshot125 +
                ", minCommand16=" + minCommand16 +
                ", serialNumber=" + Arrays.toString(serialNumber) +
                ", midCommand16=" + midCommand16 +
                ", version=" + version +
                ", minThrottle16=" + minThrottle16 +
                ", isActive=" + isActive +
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
                ", notchFilterEnable=" + notchFilterEnable +
                ", notchFilterCenter=" + notchFilterCenter +
                ", notchFilterCut=" + notchFilterCut +
                ", yawCfilter=" + yawCfilter +
                ", vtxType=" + vtxType +
                ", vtxPowerLow=" + vtxPowerLow +
                ", vtxPowerHigh=" + vtxPowerHigh +
                ", mahAlarm=" + mahAlarm +
                ", lipoConnected=" + lipoConnected +
                ", db=" + db +
                ", motorBuzzer=" + motorBuzzer +
                '}';
    }
}
