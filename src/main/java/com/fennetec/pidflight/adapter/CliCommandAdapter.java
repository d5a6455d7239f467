/*
 * Shows a mixed list of CLI section headers and CLI commands in a RecyclerView, and passes command
 * taps to a listener. getItemViewType checks each entry's class to choose header or command,
 * onCreateViewHolder inflates the matching layout for that type, and onBindViewHolder casts the
 * entry and fills the holder. The adapter keeps the caller's list reference, so the caller must
 * notify the adapter after changing the list. Header rows never report clicks.
 */
package com.fennetec.pidflight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennetec.pidflight.R;
import com.fennetec.pidflight.firmware.betaflight.cli.CliUtil;
import com.fennetec.pidflight.fragment.BetaflightCliHelperFragment;

import java.util.List;

public class CliCommandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = CliCommandAdapter.class.getSimpleName();

    private Context context;
    /**
     * Entries are headers (CliItemHeader) or commands, and every non-header entry is cast to
     * CliItem when bound, so the list must hold only those two kinds.
     */
    private List<BetaflightCliHelperFragment.AbstractCliItem> commands;
    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder; they must stay
     * distinct.
     */
    private static final int VIEW_TYPE_CLI_ITEM_HEADER = 0;
    private static final int VIEW_TYPE_CLI_ITEM = 1;

    /**
     * Given to each command row on bind; header rows never use it.
     */
    private final OnItemClickListener listener;

    /**
     * Listener interface for forwarding click events to the underlying view.
     */
    public interface OnItemClickListener {
        void onItemClick(BetaflightCliHelperFragment.CliCommand item);
    }

    public CliCommandAdapter(Context context, List<BetaflightCliHelperFragment.AbstractCliItem> commands, OnItemClickListener listener) {
        this.context = context;
        this.commands = commands;
        this.listener = listener;
    }

    /**
     * Create a view holder with the header or command item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        //
        // Pick the view to return based on the view type
        //
        switch (viewType) {
            case VIEW_TYPE_CLI_ITEM_HEADER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cli_command_header, parent, false);
                viewHolder = new CliItemHeaderViewHolder(v);
                break;
            }
            case VIEW_TYPE_CLI_ITEM: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cli_command, parent, false);
                viewHolder = new CliCommandViewHolder(v);
                break;
            }
            default: {
                // getItemViewType only returns 0 or 1, so this branch runs only if some other type
                // code reaches the adapter.
                throw new RuntimeException("No viewType matches the type " + viewType + ", make sure your using the correct viewType");
            }
        }

        return viewHolder;
    }

    /**
     * Transforms a view by setting its values, it is called when a view
     * is scrolled through and new data is needed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks which bind runs. Both the holder and the entry were chosen by
        // getItemViewType from the same position, so the casts inside bind match.
        final BetaflightCliHelperFragment.AbstractCliItem command = commands.get(position);

        if (holder instanceof CliItemHeaderViewHolder) {
            ((CliItemHeaderViewHolder) holder).bind(context, command);
        } else if (holder instanceof CliCommandViewHolder) {
            ((CliCommandViewHolder) holder).bind(context, command, listener);
        }

    }

    /**
     * Returns the number of CLI items.
     */
    @Override
    public int getItemCount() {
        // A null list is shown as zero rows, so the other methods, which read the list directly,
        // are not reached.
        return commands != null ? commands.size() : 0;
    }

    /**
     * Returns the type of view that should be used for the
     * object (position) given a certain position.
     */
    @Override
    public int getItemViewType(int position) {

        //
        // Type of view to return based on the position
        //
        int viewType;

        // Any entry that is not a CliItemHeader, for example a CliItem, gets type 1 and the
        // command layout.
        if (commands.get(position) instanceof BetaflightCliHelperFragment.CliItemHeader) {
            viewType = VIEW_TYPE_CLI_ITEM_HEADER;
        } else {
            viewType = VIEW_TYPE_CLI_ITEM;
        }

        return viewType;
    }

    /**
     * This class contains all the views for each CLI command item.
     */
    public static class CliCommandViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.commandName)
        protected TextView commandName;

        @BindView(R.id.commandCurrentValue)
        protected TextView commandCurrentValue;

        public CliCommandViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Takes the abstract entry and casts it to CliItem; the adapter routes only non-header
         * entries here.
         */
        public void bind(final Context context, final BetaflightCliHelperFragment.AbstractCliItem command, final OnItemClickListener listener) {
            final BetaflightCliHelperFragment.CliItem item = (BetaflightCliHelperFragment.CliItem)command;

            // Looks up the command's detail. When one exists, its name replaces the raw command
            // string; otherwise an unknown command keeps its CLI text as the label.
            CliUtil.CommandDetail commandDetail = CliUtil.getCommandDetail(item.cliCommand.command);
            String commandNameText = item.cliCommand.command;
            if (commandDetail != null) {
                commandNameText = commandDetail.name;
            }

            commandName.setText(commandNameText);
            commandCurrentValue.setText(item.cliCommand.currentValue);
            // A new click listener is set on every bind, so a recycled row reports the entry it
            // now shows rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item.cliCommand);
                }
            });
        }
    }

    public static class CliItemHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sectionIcon)
        protected ImageView sectionIcon;

        @BindView(R.id.sectionTitle)
        protected TextView sectionTitle;

        public CliItemHeaderViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, BetaflightCliHelperFragment.AbstractCliItem command) {
            final BetaflightCliHelperFragment.CliItemHeader item = (BetaflightCliHelperFragment.CliItemHeader)command;

            // item.icon is used as a drawable resource id, resolved through the passed context.
            sectionIcon.setImageDrawable(context.getResources().getDrawable(item.icon));
            sectionTitle.setText(item.title);
        }
    }
}
