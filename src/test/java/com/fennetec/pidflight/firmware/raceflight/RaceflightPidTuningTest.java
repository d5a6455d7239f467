/*
 * Checks that PidTuning fills its roll, pitch and yaw values from MSP code 151 replies and writes
 * them back. Each reply carries one "key=value" text ended by a null byte. getMspData then turns
 * the tuning into one code 151 "set key=value" message per setting, in a fixed order. The first
 * test covers a full dump. The second feeds broken or extra text and checks that the value read
 * earlier survives.
 */
package com.fennetec.pidflight.firmware.raceflight;

import com.fennetec.pidflight.serial.MspSerialData;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class RaceflightPidTuningTest {
    /** The 18 settings in the order Write sends them: P, I, D of roll, pitch, yaw, then rates, expos, acros. */
    private static final String[] SETTINGS = {
            "frkp=1.5", "frki=2.0", "frkd=3.0", "fpkp=4.0", "fpki=5.0", "fpkd=6.0", "fykp=7.0", "fyki=8.0", "fykd=9.0",
            "frrate=10.0", "fprate=11.0", "fyrate=12.0", "frexpo=13.0", "fpexpo=14.0", "fyexpo=15.0",
            "fracrop=16.0", "fpacrop=17.0", "fyacrop=18.5"};

    /**
     * The same helper builds the expected write payloads, so an expected "set" message is the
     * text's bytes with no terminator.
     */
    private static MspSerialData reply(String text) {
        return new MspSerialData(151, text.getBytes());
    }

    @Test
    public void dumpRepliesFillTheTuningAndWriteSendsOneSetPerSetting() {
        PidTuning pidTuning = new PidTuning();
        // The board answers the dump one null-terminated "key=value" per reply, in its own order.
        for (int i = SETTINGS.length - 1; i >= 0; i--) {
            // Replies arrive last to first, so the matching order checked below comes from
            // PidTuning and not from the order of the replies.
            pidTuning.setMspData(reply(SETTINGS[i] + "\0"));
        }
        assertEquals(1.5f, pidTuning.getRollP(), 0f);
        assertEquals(18.5f, pidTuning.getYawAcro(), 0f);

        List<MspSerialData> writes = pidTuning.getMspData();
        assertEquals(SETTINGS.length, writes.size());
        for (int i = 0; i < SETTINGS.length; i++) {
            assertEquals(151, writes.get(i).getCode());
            // The i-th write must be "set " plus the i-th entry of SETTINGS, with the value
            // printed as a float, for example "set fyacrop=18.5".
            assertEquals(reply("set " + SETTINGS[i]).getPayload(), writes.get(i).getPayload());
        }
    }

    @Test
    public void onlyTheTextBeforeTheTerminatorWithOneKnownKeyAndValueCounts() {
        PidTuning pidTuning = new PidTuning();
        // Text after the first null byte is ignored, so the trailing frkp=9 leaves roll P at 4.5.
        pidTuning.setMspData(reply("frkp=4.5\0frkp=9"));
        assertEquals(4.5f, pidTuning.getRollP(), 0f);

        // These replies have an empty value, no '=', two '=', an upper-case key or an unknown key,
        // and none of them changes roll P.
        pidTuning.setMspData(reply("frkp=\0"));
        pidTuning.setMspData(reply("frkp\0"));
        pidTuning.setMspData(reply("frkp=1=2\0"));
        pidTuning.setMspData(reply("FRKP=7\0"));
        pidTuning.setMspData(reply("frkpx=7\0"));
        assertEquals(4.5f, pidTuning.getRollP(), 0f);
        // A setting never read is written as 0.0.
        assertEquals(reply("set frki=0.0").getPayload(), pidTuning.getMspData().get(1).getPayload());
    }
}
