/*
 * Drives the CLI screens end to end under Robolectric: each test builds a TestApp, connects a
 * board from SampleBoards and acts on the real views. The tests then check what the board recorded
 * in its commands list and what the log or list shows. The static helpers view, waitForText, row
 * and text are shared with RaceflightTest. Because pages of a ViewPager and dialogs appear only
 * after the app runs, every lookup goes through a TestApp wait before it is used.
 */
package com.fennetec.pidflight.fragment;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import flightcontroller.MspFlightController;
import flightcontroller.SampleBoards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The CLI screens through the stand-in board, from Connect.
 */
@RunWith(RobolectricTestRunner.class)
public class CliTest {
    /** Waits until a view with the id is in the screen (pages of a ViewPager come after layout). */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(final TestApp app, final int id) {
        // Polls through app.waitFor until the activity can find the id, so callers never get null
        // for a page that is still being built.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.activity.findViewById(id) != null;
            }
        });
        // The cast is unchecked: a caller asking for the wrong view type fails here with
        // ClassCastException, not inside the wait.
        return (T) app.activity.findViewById(id);
    }

    static void waitForText(TestApp app, final TextView view, final String text) {
        // Uses contains, not equals, so earlier log output before the expected text does not stop
        // the wait.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().contains(text);
            }
        });
    }

    /**
     * Copies the tail into a new list because subList is only a view, and the board keeps
     * appending to commands, which would make a live view fail.
     */
    private static List<String> sentSince(MspFlightController board, int from) {
        return new ArrayList<>(board.commands.subList(from, board.commands.size()));
    }

    @Test
    public void terminalSendsTypedCommandShowsReplyAndExitSendsWhatIsChosen() {
        TestApp app = new TestApp();
        MspFlightController board = SampleBoards.cli();
        app.connect(board, BetaflightCliTabFragment.class);
        // Records the count after connecting, so sentSince leaves out whatever the connection
        // itself sent and compares only what the test typed or chose.
        int sent = board.commands.size();

        EditText command = view(app, R.id.cliCommand);
        command.setText("get p_roll");
        // Sending IME_ACTION_DONE submits the line as the keyboard would, and the field must be
        // cleared afterwards, as the next assertion checks.
        command.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", command.getText().toString());
        // the board echoes the line, then answers it and prompts
        waitForText(app, (TextView) view(app, R.id.cliLog), "get p_roll\r\np_roll = 40\r\nAllowed range: 0 - 200\r\n\r\n# ");

        MaterialDialog dialog = app.dialogOf(view(app, R.id.cliExit));
        assertEquals("Exit", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Save & exit", dialog.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertEquals("Cancel", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // Cancel first, then reopen and pick Save & exit: the command list in the check that
        // follows has no extra entry, which shows that Cancel sent nothing.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        app.dialogOf(view(app, R.id.cliExit)).getActionButton(DialogAction.NEUTRAL).performClick();
        // the board reboots on exit and drops off: the main screen returns
        app.waitForScreen(PlaceholderFragment.class);
        // Save & exit sends two lines in order, save then exit, after the typed command.
        assertEquals(Arrays.asList("get p_roll", "save", "exit"), sentSince(board, sent));

        // A fresh board is needed because the first one dropped off after exit, and the count is
        // taken again for the same reason as above.
        board = SampleBoards.cli();
        app.connect(board, BetaflightCliTabFragment.class);
        sent = board.commands.size();
        app.dialogOf(view(app, R.id.cliExit)).getActionButton(DialogAction.POSITIVE).performClick();
        app.waitForScreen(PlaceholderFragment.class);
        // Plain Exit sends only exit, with no save before it.
        assertEquals(Arrays.asList("exit"), sentSince(board, sent));
        app.close();
    }

    @Test
    public void helperListsTheDumpGetsASettingAndSetsItOrOffersRetry() {
        TestApp app = new TestApp();
        MspFlightController board = SampleBoards.cli();
        app.connect(board, BetaflightCliTabFragment.class);

        view(app, R.id.cliHelperStart).performClick();
        final RecyclerView list = view(app, R.id.cliCommandRecyclerView);
        // The adapter is set only once the helper has read the settings, so reading the item count
        // earlier would fail.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // ten settings under seven headers: Configuration (2), PID tuning (3), Rates, Other
        // tuning, Failsafe, Blackbox, Other (1 each)
        assertEquals(17, list.getAdapter().getItemCount());
        // Positions count headers as rows: 0 is Configuration, 1 and 2 are its two settings, and
        // the PID, Rates, Other tuning, Failsafe and Blackbox groups fill 3 to 14, so 15 is the
        // Other header and 16 its only setting.
        assertEquals("Configuration", text(row(list, 0)));
        assertEquals("ESC/Motor protocol = DSHOT600", text(row(list, 2)));
        assertEquals("Other", text(row(list, 15)));
        assertEquals("led_strip_colors = 0,0,0,0", text(row(list, 16)));

        // Tapping a setting row sends a get for that name first, and the dialog opens pre-filled
        // with the board's reply.
        MaterialDialog dialog = app.dialogOf(row(list, 16));
        assertEquals("get led_strip_colors", board.commands.get(board.commands.size() - 1));
        assertEquals("0,0,0,0", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("1,2,3");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // the board refuses an array of the wrong length; Retry opens the dialog again
        View refused = app.snackbar("Invalid value for led_strip_colors");
        // The snackbar's action button is the Retry, and tapping it must open the input dialog
        // again.
        dialog = app.dialogOf(refused.findViewById(android.support.design.R.id.snackbar_action));
        dialog.getInputEditText().setText("1,2,3,4");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        app.snackbar("led_strip_colors set");
        // The row is rebound after the accepted set, so it shows the new value that the board
        // stored in cliSettings.
        assertEquals("led_strip_colors = 1,2,3,4", text(row(list, 16)));
        assertEquals("1,2,3,4", board.cliSettings.get("led_strip_colors").value);
        app.close();
    }

    /** The list row at the position, bound by the adapter. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder for the row's view type directly, so a row can be read
        // without the RecyclerView laying out its children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The row as shown: a header title, or "name = value". */
    static String text(View row) {
        // Header rows have a sectionTitle view and setting rows do not, which is how the two kinds
        // are told apart.
        TextView title = row.findViewById(R.id.sectionTitle);
        if (title != null) {
            return title.getText().toString();
        }
        return ((TextView) row.findViewById(R.id.commandName)).getText() + " = "
                + ((TextView) row.findViewById(R.id.commandCurrentValue)).getText();
    }

    @Test
    public void premiumCliTabEntersTheCliScreen() {
        TestApp app = new TestApp();
        // The CLI tab holds the real CLI entry only with the full version; without it, PremiumTest
        // shows a premium page there instead.
        PidFlightApplication.getInstance().setFullVersion(true);
        MspFlightController board = SampleBoards.betaflight();
        app.connect(board, BetaflightFragment.class);

        ((TabLayout) view(app, R.id.tabs)).getTabAt(3).select();
        // Tab index 3 is the CLI page of the Betaflight screen.
        view(app, R.id.cliEnter).performClick();
        app.waitForScreen(BetaflightCliTabFragment.class);
        // Entering must switch both the board and the USB service into CLI mode.
        assertTrue(board.isCliMode());
        assertTrue(app.usbService.isCliModeActive());
        app.close();
    }
}
