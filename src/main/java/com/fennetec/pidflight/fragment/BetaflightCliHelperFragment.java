/*
 * Lists the flight controller's CLI settings and lets the user edit them one at a time. The start
 * button sends "dump" through sendCommand. Raw serial chunks arrive through EventBus on the main
 * thread and are collected in processResponse until the text ends with the prompt, then passed to
 * the parser for the pending action. Dump lines become CliItems grouped under category headers for
 * the adapter. Tapping one sends "get", whose reply opens an edit dialog, and confirming the
 * dialog sends "set", whose echo is checked before the list entry changes. Only one request is
 * tracked: currentCliRequest and currentResponseData are replaced by each new request and cleared
 * when its reply completes.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.CliCommandAdapter;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.betaflight.cli.CliRequest;
import com.fennetec.pidflight.firmware.betaflight.cli.CliRequestAction;
import com.fennetec.pidflight.firmware.betaflight.cli.CliUtil;
import com.fennetec.pidflight.util.InputFilterMinMax;
import com.fennetec.pidflight.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetaflightCliHelperFragment extends BetaflightCliBaseFragment {
    public static final String TAG = BetaflightCliHelperFragment.class.getSimpleName();

    @BindView(R.id.cliHelperStart)
    Button mCliHelperStart;
    @BindView(android.R.id.empty)
    LinearLayout mPlaceholder;
    @BindView(R.id.loader)
    LinearLayout mLoader;
    @BindView(R.id.cliCommandRecyclerView)
    RecyclerView mCliCommandRecyclerView;

    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to null the bound
     * view fields.
     */
    private Unbinder unbinder;
    private CliCommandAdapter mCliCommandAdapter;

    /**
     * Collects serial chunks for the pending request. It is created and cleared together with
     * currentCliRequest, so it is non-null exactly while a request is pending.
     */
    private StringBuilder currentResponseData;
    /**
     * The request whose reply is being collected; while it is null, processResponse drops incoming
     * data. A new request overwrites it, and chunks arriving after that are appended to the new
     * buffer.
     */
    private CliRequest currentCliRequest;

    /**
     * Headers and settings in display order, replaced by each dump and edited in place by
     * updateCliItem.
     */
    private List<AbstractCliItem> cliItemList = new ArrayList<>();
    /**
     * When true, promptCommand builds an input suited to the parsed value type; nothing in this
     * class changes it.
     */
    private boolean smartCliHelper = true;
    /**
     * The setting read by the last matching GET reply; promptCommand and the SET snackbars read
     * its name, value and allowed values.
     */
    private CliCommand currentCliCommand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_betaflight_cli_helper, container, false);

        //ButterKnife setup
        unbinder = ButterKnife.bind(this, view);

        //Setup list
        mCliCommandRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mCliHelperStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops repeated taps from issuing more dumps.
                view.setEnabled(false);

                //Hide placeholder and show loading spinner
                mPlaceholder.setVisibility(View.GONE);
                mLoader.setVisibility(View.VISIBLE);

                // Sends "dump"; processResponse parses the reply and updateUI shows it.
                requestAction(CliRequestAction.DUMP);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so chunks that arrive while the fragment
        // is stopped are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the parsing below may update views and show dialogs directly.
     * Only SERIAL_RAW_DATA events are passed on as CLI text, and their bytes are decoded with the
     * platform default charset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialEvent(SerialEvent event) {
        if(event.type == SerialEvent.SERIAL_RAW_DATA) {
            processResponse(new String(event.serialRawData));
        }
    }

    /**
     * Needs currentCliCommand to be set by a successful GET parse first. The title and description
     * come from CliUtil's table when the command is listed there; otherwise the raw name is used,
     * and the description is left out in landscape. Each branch sends a SET with the typed or
     * chosen value when the user confirms.
     */
    private void promptCommand() {
        CliUtil.CommandDetail commandDetail = CliUtil.getCommandDetail(currentCliCommand.command);

        String title = currentCliCommand.command;
        String content = "";

        if(commandDetail != null) {
            title = commandDetail.name;

            if(!Util.isOrientationLandscape(getActivity()) && commandDetail.description != null) {
                content += commandDetail.description +"\n\n";
            }
        }

        content += getString(R.string.cli_helper_current_value, currentCliCommand.currentValue);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .positiveText(R.string.set)
                .negativeText(R.string.cancel);

        // Smart mode builds an input suited to the parsed type. Otherwise, or when the type was
        // not recognised, the raw allowed-values text is shown next to a free text field.
        if(smartCliHelper && currentCliCommand.type != null) {
            if(currentCliCommand.type.type.equals(CommandValueType.Type.Range)) {
                // For example, a range of 0 to 100 is shown as "0 - 100". InputFilterMinMax is
                // attached through the show listener, and the keyboard accepts signed digits.
                content += "\n"+ getString(R.string.cli_helper_allowed_value, currentCliCommand.type.minValue +" - "+ currentCliCommand.type.maxValue);

                dialog.input(null, currentCliCommand.currentValue, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        requestCommand(CliRequestAction.SET, currentCliCommand.command, input.toString());
                    }
                }).showListener(new InputFilterMinMax(currentCliCommand.type.minValue, currentCliCommand.type.maxValue)).inputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else if(currentCliCommand.type.type.equals(CommandValueType.Type.Array)) {
                // Array settings are edited as free text; the parsed arrayLength is not used here.
                dialog.input(null, currentCliCommand.currentValue, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        requestCommand(CliRequestAction.SET, currentCliCommand.command, input.toString());
                    }
                });
            } else if(currentCliCommand.type.type.equals(CommandValueType.Type.List)) {
                // Falls back to the first entry when the current value is not among the allowed
                // values; the comparison is exact and case-sensitive.
                int selectedIndex = 0;

                for(int i=0; i<currentCliCommand.type.values.length; i++) {
                    if(currentCliCommand.type.values[i].equals(currentCliCommand.currentValue)) {
                        selectedIndex = i;
                        break;
                    }
                }

                dialog.items(currentCliCommand.type.values).itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        requestCommand(CliRequestAction.SET, currentCliCommand.command, text.toString());
                        return true;
                    }
                });
            }
        } else {
            // Also reached when the allowed-values line was missing or had an unrecognised label,
            // because type is then null.
            content += "\n"+ getString(R.string.cli_helper_allowed_value, currentCliCommand.rawAllowedValues);

            dialog.input(null, currentCliCommand.currentValue, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    requestCommand(CliRequestAction.SET, currentCliCommand.command, input.toString());
                }
            });
        }

        dialog.content(content);
        dialog.show();
    }

    /**
     * Builds a fresh adapter over cliItemList after every dump and shows the list, or shows the
     * placeholder when the dump gave no settings. Tapping a setting sends a GET for its name, so
     * the dialog shows the value the controller reports at that moment rather than the dumped one.
     */
    private void updateUI() {
        if(cliItemList.size() > 0) {
            mCliCommandAdapter = new CliCommandAdapter(
                    getActivity(),
                    cliItemList,
                    new CliCommandAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CliCommand command) {
                            requestCommand(CliRequestAction.GET, command.command);
                        }
                    });
            mCliCommandRecyclerView.setAdapter(mCliCommandAdapter);

            toggleUI(true);
        }
        else {
            toggleUI(false);
        }
    }

    /**
     * Hides the loader in both states; true shows the list and false shows the placeholder.
     */
    private void toggleUI(boolean on) {
        if(on) {
            mPlaceholder.setVisibility(View.GONE);
            mLoader.setVisibility(View.GONE);

            mCliCommandRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            mCliCommandRecyclerView.setVisibility(View.GONE);
            mLoader.setVisibility(View.GONE);

            mPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true once a reply is complete; data is ignored while no request is pending.
     */
    private boolean processResponse(String responseData) {
        boolean isResponseComplete = false;

        if(currentCliRequest != null) {
            //Append response data until complete
            currentResponseData.append(responseData);

            // The whole buffer is checked each time, so the prompt is still found when it is split
            // across two chunks.
            String data = currentResponseData.toString();

            // The prompt is "#" and a space at the start of a line, as in "...\r\n# ". A chunk that
            // ends with the "#" of a comment line such as "# version" is not taken for it.
            if(data.endsWith("\n# ")) {
                // The data ends with a prompt, so the response must be complete

                if(currentCliRequest.getAction().equals(CliRequestAction.GET)) {
                    // A reply that does not name the requested setting opens no prompt.
                    if(parseGetResponse(data)) {
                        promptCommand();
                    }
                } else if(currentCliRequest.getAction().equals(CliRequestAction.SET)) {
                    parseSetResponse(data);
                } else if(currentCliRequest.getAction().equals(CliRequestAction.DUMP)) {
                    parseDumpResponse(data);
                    // Runs even for a dump that gave no settings, so the placeholder comes back.
                    updateUI();
                }

                // Clearing both makes data that arrives later be ignored until the next request.
                currentCliRequest = null;
                currentResponseData = null;
                isResponseComplete = true;
            }
        }

        return isResponseComplete;
    }

    /**
     * Finds the first "name = value" line whose name equals the requested command. The next line
     * that contains a colon is then taken as its allowed-values line, e.g. "name = 5" followed by
     * "Allowed range: 0 - 9". currentCliCommand is left untouched when no line matches, and false
     * is returned.
     */
    private boolean parseGetResponse(String data) {
        if(currentCliRequest.getCommand() != null) {
            Matcher matcher;

            Pattern patternCommandLine = Pattern.compile("(.*)=(.*)");
            Pattern patternCommandAllowedInputLine = Pattern.compile("(.*):(.*)");

            // Each line is trimmed, which also removes the "\r" of CRLF line endings.
            String[] lines = data.split("\n");
            boolean commandFound = false;

            for(String line : lines) {
                line = line.trim();
                matcher = patternCommandLine.matcher(line);

                // Until the setting is found, every line containing "=" is a candidate; after
                // that, only lines with a colon are examined. Both groups are greedy, so the name
                // ends at the last "=" on the line.
                if(!commandFound && matcher.find()) {
                    String command = matcher.group(1).trim();

                    if(command.equals(currentCliRequest.getCommand())) {
                        commandFound = true;

                        currentCliCommand = new CliCommand();
                        currentCliCommand.command = matcher.group(1).trim();
                        currentCliCommand.currentValue = matcher.group(2).trim();
                    }
                } else if(commandFound) {
                    matcher = patternCommandAllowedInputLine.matcher(line);

                    if(matcher.find()) {
                        // parseCommandValues returns null for an unrecognised label, which leaves
                        // type null and makes promptCommand fall back to free text.
                        currentCliCommand.type = parseCommandValues(line);

                        currentCliCommand.rawValueType = matcher.group(1).trim();
                        currentCliCommand.rawAllowedValues = matcher.group(2).trim();
                        break;
                    }
                }
            }
            // true even when no allowed-values line followed; type and the raw fields then stay
            // null.
            return commandFound;
        }
        return false;
    }

    /**
     * Expects the first line to echo the command that was sent and the second to be the
     * controller's answer, for example "set p_roll = 45" followed by "p_roll set to 45". Because
     * the data ends with "\n# ", split always yields at least two elements, so lines[1] exists. If
     * the echoed name differs from the request, or the answer fits neither "invalid value" nor
     * "... set to ...", no message is shown.
     */
    private void parseSetResponse(String data) {
        Matcher matcher;

        Pattern patternCommandLine = Pattern.compile("set (.*)=(.*)");
        Pattern patternCommandResponseLine = Pattern.compile("(.*) set to (.*)");

        String[] lines = data.split("\n");

        String commandLine = lines[0].trim();
        String commandResponseLine = lines[1].trim();

        matcher = patternCommandLine.matcher(commandLine);

        if(matcher.find()) {
            String command = matcher.group(1).trim();

            if(command.equals(currentCliRequest.getCommand())) {
                if(commandResponseLine.toLowerCase().equals("invalid value")) {
                    Util.createSnackbar(
                            getView(),
                            getString(R.string.cli_command_invalid, CliUtil.getCommandName(currentCliCommand.command)),
                            Snackbar.LENGTH_LONG,
                            getString(R.string.retry),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry reopens the dialog from currentCliCommand, which still
                                    // holds the values read by the earlier GET.
                                    promptCommand();
                                }
                            }).show();
                } else {
                    matcher = patternCommandResponseLine.matcher(commandResponseLine);

                    if(matcher.find()) {
                        String responseCommand = matcher.group(1).trim();
                        String responseValue = matcher.group(2).trim();

                        // The name must match exactly, and the value is compared ignoring case.
                        if(currentCliRequest.getCommand().equals(responseCommand) && currentCliRequest.getValue().toLowerCase().equals(responseValue.toLowerCase())) {
                            Util.createSnackbar(
                                    getView(),
                                    getString(R.string.cli_command_set, CliUtil.getCommandName(currentCliCommand.command)),
                                    Snackbar.LENGTH_SHORT,
                                    null,
                                    null).show();

                            // Only the local list entry changes; no new GET is sent.
                            updateCliItem(responseCommand, responseValue);
                        } else {
                            Util.createSnackbar(
                                    getView(),
                                    getString(R.string.cli_command_failed, CliUtil.getCommandName(currentCliCommand.command)),
                                    Snackbar.LENGTH_LONG,
                                    getString(R.string.retry),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            promptCommand();
                                        }
                                    }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every line containing "set name=value" becomes a CliCommand with only command and
     * currentValue filled in; all other dump lines are skipped. The ordered result replaces
     * cliItemList.
     */
    private void parseDumpResponse(String data) {
        List<CliItem> cliItems = new ArrayList<>();
        Matcher matcher;
        Pattern pattern = Pattern.compile("set (.*)=(.*)");

        String[] lines = data.split("\n");

        for(String line : lines) {
            line = line.trim();
            matcher = pattern.matcher(line);

            if(matcher.find()) {
                CliCommand cliCommand = new CliCommand();
                cliCommand.command = matcher.group(1).trim();
                cliCommand.currentValue = matcher.group(2).trim();

                cliItems.add(new CliItem(cliCommand));
            }
        }

        cliItemList = orderCliItems(cliItems);
    }

    private void requestAction(CliRequestAction action) {
        requestCommand(action, null, null);
    }

    private void requestCommand(CliRequestAction action, String command) {
        requestCommand(action, command, null);
    }

    /**
     * Resets the request and buffer before sending, so the reply is parsed against this request. A
     * GET without a name sends a plain "get", and a SET sends, for example, "set p_roll = 45".
     */
    private void requestCommand(CliRequestAction action, String command, String value) {
        currentCliRequest = new CliRequest(action, command, value);
        currentResponseData = new StringBuilder();

        if(currentCliRequest.getAction().equals(CliRequestAction.DUMP)) {
            sendCommand("dump");
        } else if(currentCliRequest.getAction().equals(CliRequestAction.GET)) {
            sendCommand("get"+ (currentCliRequest.getCommand() != null ? " "+ currentCliRequest.getCommand() : ""));
        } else if(currentCliRequest.getAction().equals(CliRequestAction.SET)) {
            sendCommand("set "+ currentCliRequest.getCommand() +" = "+ currentCliRequest.getValue());
        }
    }

    /**
     * The pattern recognises three labels. "Allowed values" gives a List split on ", ". "Allowed
     * range" gives a Range split on " - ", so "Allowed range: -100 - 100" yields -100 and 100.
     * "Array length" gives an Array of that length. Any other "Allowed ..." label returns null,
     * and a bound that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private CommandValueType parseCommandValues(String line) {
        Matcher matcher;
        Pattern pattern = Pattern.compile("(Allowed (.*)|Array length):(.*)");

        CommandValueType result = null;

        matcher = pattern.matcher(line);

        if(matcher.find()) {
            String type = matcher.group(1).trim();
            String values = matcher.group(3).trim();

            if(type.toLowerCase().equals("allowed values")) {
                result = new CommandValueType(CommandValueType.Type.List);
                result.values = values.split(", ");
            } else if(type.toLowerCase().equals("allowed range")) {
                result = new CommandValueType(CommandValueType.Type.Range);

                String[] range = values.split(" - ");
                result.minValue = Integer.valueOf(range[0].trim());
                result.maxValue = Integer.valueOf(range[1].trim());
            } else if (type.toLowerCase().equals("array length")) {
                result = new CommandValueType(CommandValueType.Type.Array);
                result.arrayLength = Integer.valueOf(values.trim());
            }
        }

        return result;
    }

    /**
     * Orders settings by the sequence of CliUtil's command table and tags each match with its
     * category. Settings the table does not list follow in dump order, under OTHER. A header is
     * inserted wherever the category differs from the previous item's, so a category that is
     * interrupted in the table gets another header.
     */
    private List<AbstractCliItem> orderCliItems(List<CliItem> cliItems) {
        CliUtil.CommandDetail[] commandDetails = CliUtil.getCommandDetails();
        List<CliItem> cliItemsCategorised = new ArrayList<>();

        for(CliUtil.CommandDetail commandDetail : commandDetails) {
            for(CliItem cliItem : cliItems) {
                if(commandDetail.command.equals(cliItem.cliCommand.command)) {
                    cliItem.cliCommand.category = commandDetail.category;

                    cliItemsCategorised.add(cliItem);
                    // Breaking right after the remove ends the for-each before its iterator
                    // advances again, which avoids a ConcurrentModificationException; each table
                    // entry claims at most one setting.
                    cliItems.remove(cliItem);
                    break;
                }
            }
        }

        cliItemsCategorised.addAll(cliItems);

        List<AbstractCliItem> result = new ArrayList<>();

        for(int i=0; i<cliItemsCategorised.size(); i++) {
            CliItem cliItem = cliItemsCategorised.get(i);

            if(cliItem.cliCommand.category == null) {
                cliItem.cliCommand.category = CliUtil.CommandCategory.OTHER;
            }

            // For example, categories PID, PID, BLACKBOX produce header, item, item, header, item.
            if(i==0 || cliItem.cliCommand.category != cliItemsCategorised.get(i-1).cliCommand.category) {
                switch(cliItem.cliCommand.category) {
                    case CONFIGURATION:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_configuration), R.drawable.ic_betaflight_configuration));
                        break;
                    case PID:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_FEEDFORWARD:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_feedforward), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_RATE:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning_rate), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_EXPO:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning_expo), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_CONTROLLER:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning_controller), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_OTHER:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning_other), R.drawable.ic_betaflight_pid));
                        break;
                    case PID_FILTER:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_pid_tuning_filter), R.drawable.ic_betaflight_pid));
                        break;
                    case BLACKBOX:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_blackbox), R.drawable.ic_betaflight_blackbox));
                        break;
                    case FAILSAFE:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_failsafe), R.drawable.ic_betaflight_failsafe));
                        break;
                    case OTHER:
                        result.add(new CliItemHeader(getString(R.string.cli_helper_other), R.drawable.ic_betaflight_other));
                        break;
                }
            }

            result.add(cliItem);
        }

        return result;
    }

    /**
     * Parsed allowed values; only the fields for its type are set: values for List, minValue and
     * maxValue for Range, arrayLength for Array.
     */
    private static class CommandValueType {
        enum Type {
            Range,
            List,
            Array
        }

        public CommandValueType(Type type) {
            this.type = type;
        }

        public Type type;
        public String[] values;
        public int minValue;
        public int maxValue;
        public int arrayLength;
    }

    /**
     * One setting. Dump parsing fills command and currentValue, orderCliItems sets category, and
     * the GET parse also fills type and the raw fields.
     */
    public class CliCommand {
        public String command;
        public String currentValue;
        public CommandValueType type;
        public String rawValueType;
        public String rawAllowedValues;
        public CliUtil.CommandCategory category;
    }

    /**
     * Common base, so headers and settings share one adapter list.
     */
    public class AbstractCliItem {}

    public class CliItem extends AbstractCliItem {
        public CliCommand cliCommand;

        public CliItem(CliCommand cliCommand) {
            this.cliCommand = cliCommand;
        }
    }

    public class CliItemHeader extends AbstractCliItem {
        public String title;
        @DrawableRes
        public int icon;

        public CliItemHeader(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Updates the first entry whose name matches and then redraws the whole list. This is reached
     * only through a SET started from a tapped list item, so updateUI has already created
     * mCliCommandAdapter.
     */
    private void updateCliItem(String command, String value) {
        for (AbstractCliItem cliItem : cliItemList) {
            if(!(cliItem instanceof CliItem)) {
                continue;
            }

            CliItem ci = (CliItem) cliItem;

            if(ci.cliCommand.command.equals(command)) {
                ci.cliCommand.currentValue = value;
                break;
            }
        }

        mCliCommandAdapter.notifyDataSetChanged();
    }
}
