/*
 * Checks that FC.setFromDump reads a RaceFlight One text dump. The "#vr" line gives the name,
 * firmware and config version, and the API version is taken from the numeric part. The "#fc" line
 * gives the board. Each "set key=value" line goes to the profile named by the digit at the end of
 * the key. The active profile's PidTuning then writes its 18 settings back as "set" commands in a
 * fixed order, and a profile that is absent from the dump writes zeros.
 */
package com.fennetec.pidflight.firmware.raceflightone.models;

import com.fennetec.pidflight.serial.RaceFlightCommand;
import com.github.zafarkhaja.semver.Version;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RaceflightOneDumpTest {
    /** Profile 2's 18 settings in the order Write sends them. */
    private static final String[] PROFILE_2 = {
            "roll_kp2=11", "roll_ki2=12", "roll_kd2=13", "pitch_kp2=21", "pitch_ki2=22", "pitch_kd2=23",
            "yaw_kp2=31", "yaw_ki2=32", "yaw_kd2=33", "roll_rate2=410.5", "pitch_rate2=420.5", "yaw_rate2=430.5",
            "roll_expo2=0.25", "pitch_expo2=0.5", "yaw_expo2=0.75", "roll_acrop2=1.25", "pitch_acrop2=1.5",
            "yaw_acrop2=1.75"};

    @Test
    public void dumpAllFillsHeaderAndEachProfileBySuffix() {
        // roll_kp12 must not be read as profile 1's roll P, which stays 45 below, and the unknown
        // key must be skipped without failing the parse.
        StringBuilder dump = new StringBuilder("#vr NAME:RaceFlight One;VERSION:0.419.142beta;CONFIG:5\n#fc HARDWARE:REVOLT\n")
                .append("set pname1=Race\nset roll_kp1=45.9\nset roll_rate1=700.5\nset roll_kp12=99\nset unknown=3\n")
                .append("set pname2=Cruise\n");
        // Profile 2 is appended in reverse, so the order checked later is the one PidTuning writes
        // in, not the order of the dump.
        for (int i = PROFILE_2.length - 1; i >= 0; i--) {
            dump.append("set ").append(PROFILE_2[i]).append('\n');
        }
        FC fc = new FC();
        assertFalse(fc.isInitialised());
        fc.setFromDump(dump.toString());

        assertTrue(fc.isInitialised());
        assertEquals("RaceFlight One", fc.getName());
        assertEquals("0.419.142beta", fc.getFirmwareVersion());
        // The "beta" suffix is dropped, so "0.419.142beta" compares equal to the plain version
        // 0.419.142.
        assertEquals(Version.valueOf("0.419.142"), fc.getApiVersion());
        assertEquals("5", fc.getConfigVersion());
        assertEquals("REVOLT", fc.getBoardName());

        // Profile 1 is active at first; PIDs are whole numbers (truncated), rates keep their fraction.
        PidTuning one = fc.getActiveProfile().getPidTuning();
        assertEquals("Race", one.getName());
        assertEquals(45, one.getRollP());
        assertEquals(700.5f, one.getRollRate(), 0f);
        // pitch_kp1 never appears in the dump, so it stays 0.
        assertEquals(0, one.getPitchP());

        fc.setActiveProfileId(2);
        PidTuning two = fc.getActiveProfile().getPidTuning();
        assertEquals("Cruise", two.getName());
        assertEquals(11, two.getRollP());

        List<RaceFlightCommand> commands = two.getRaceFlightCommand();
        assertEquals(PROFILE_2.length, commands.size());
        for (int i = 0; i < PROFILE_2.length; i++) {
            assertEquals("set " + PROFILE_2[i], commands.get(i).getCommand());
        }

        // Profile 3 has no lines in the dump. Its integer PIDs are written as "0" and its float
        // rates as "0.0"; index 0 is roll P and index 9 is roll rate in the write order.
        fc.setActiveProfileId(3);
        assertEquals("set roll_kp3=0", fc.getActiveProfile().getPidTuning().getRaceFlightCommand().get(0).getCommand());
        assertEquals("set roll_rate3=0.0", fc.getActiveProfile().getPidTuning().getRaceFlightCommand().get(9).getCommand());
    }
}
