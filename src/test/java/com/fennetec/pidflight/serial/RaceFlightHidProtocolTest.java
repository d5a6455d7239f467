/*
 * Checks how RaceFlightHidProtocol frames commands into 64-byte out reports and joins in reports
 * back into replies. write and writeMore return a report marked 2 that holds the command text.
 * read takes reports marked 1 and returns true while the reply still needs a "more". Once the
 * reply ends, read passes it to the listener together with the last written command.
 */
package com.fennetec.pidflight.serial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RaceFlightHidProtocolTest {
    /** A 64-byte report: the marker byte, then the text, then zeros. */
    private static byte[] report(int marker, String text) {
        byte[] bytes = new byte[64];
        bytes[0] = (byte) marker;
        // The text's char count is used as its byte count, so the text must be ASCII and at most
        // 63 characters to fit after the marker.
        System.arraycopy(text.getBytes(), 0, bytes, 1, text.length());
        return bytes;
    }

    @Test
    public void aCommandIsOneOutReportCutTo63Characters() {
        RaceFlightHidProtocol protocol = new RaceFlightHidProtocol();
        assertArrayEquals(report(2, "dump all"), protocol.write(new RaceFlightCommand("dump all")));
        assertArrayEquals(report(2, "more"), protocol.writeMore());

        char[] longCommand = new char[70];
        Arrays.fill(longCommand, 'x');
        // 64 bytes minus the marker byte leaves room for 63 of the 70 characters.
        char[] kept = Arrays.copyOf(longCommand, 63);
        assertArrayEquals(report(2, new String(kept)), protocol.write(new RaceFlightCommand(new String(longCommand))));
    }

    @Test
    public void replyReportsAreJoinedUntilNewlineAndNul() {
        final List<RaceFlightCommand> replies = new ArrayList<>();
        RaceFlightHidProtocol protocol = new RaceFlightHidProtocol();
        protocol.setRaceFlightHidProtocolDataListener(new RaceFlightHidProtocol.RaceFlightHidProtocolDataListener() {
            @Override
            public void onReceivedData(RaceFlightCommand raceFlightCommand) {
                replies.add(raceFlightCommand);
            }
        });
        protocol.write(new RaceFlightCommand("dump all"));

        // A report without the in-marker carries nothing.
        assertFalse(protocol.read(new byte[64]));
        // A report filled with 63 bytes of text and no end asks for "more".
        char[] full = new char[63];
        Arrays.fill(full, 'a');
        // This newline sits mid-text with no NUL after it, so it must not end the reply.
        full[9] = '\n';
        assertTrue(protocol.read(report(1, new String(full))));
        protocol.writeMore();
        assertTrue(replies.isEmpty());
        // A newline followed by a NUL ends the reply; a newline inside the text does not.
        assertFalse(protocol.read(report(1, "set x=1\nset y=2\n\0")));

        assertEquals(1, replies.size());
        assertEquals("dump all", replies.get(0).getCommand());
        // The first report's 63 characters are kept whole, newline included, and only the closing
        // newline and NUL are dropped.
        assertEquals(new String(full) + "set x=1\nset y=2", replies.get(0).getData());

        // The next reply starts empty.
        protocol.write(new RaceFlightCommand("version"));
        // The zero padding after "v1\n" supplies the NUL, so one report ends this reply.
        assertFalse(protocol.read(report(1, "v1\n")));
        assertEquals("version", replies.get(1).getCommand());
        assertEquals("v1", replies.get(1).getData());
    }
}
