/*
 * Lists saved tunes in a RecyclerView and sends a tapped tune to a listener. Every row uses the
 * same layout, so onCreateViewHolder ignores the view type. onBindViewHolder hands the tune at the
 * position to TuneViewHolder.bind, which styles the firmware header, fills the text and sets the
 * click handler. The list reference is kept as given, so changes to it show only after the adapter
 * is notified.
 */
package com.fennetec.pidflight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennetec.pidflight.R;
import com.fennetec.pidflight.database.Tune;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class TuneAdapter extends RecyclerView.Adapter<TuneAdapter.TuneViewHolder> {
    public static final String TAG = TuneAdapter.class.getSimpleName();

    private Context context;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<Tune> tunes;

    /**
     * Passed to each row on bind and called with that row's tune on tap.
     */
    private final OnItemClickListener listener;

    /**
     * Listener interface for forwarding click events to the underlying view.
     */
    public interface OnItemClickListener {
        void onItemClick(Tune item);
    }

    public TuneAdapter(Context context, List<Tune> tunes, OnItemClickListener listener) {
        this.context = context;
        this.tunes = tunes;
        this.listener = listener;
    }

    /**
     * Create a view holder with the tune item layout.
     */
    @Override
    public TuneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tune, parent, false);
        return new TuneViewHolder(v);
    }

    /**
     * Transforms a view by setting its values, it is called when a view
     * is scrolled through and new data is needed.
     */
    @Override
    public void onBindViewHolder(TuneViewHolder holder, int position) {
        // Only called for positions below getItemCount, so this line is never reached with a null
        // list.
        final Tune tune = tunes.get(position);
        holder.bind(context, tune, listener);
    }

    /**
     * Returns the number of tunes.
     */
    @Override
    public int getItemCount() {
        return tunes != null ? tunes.size() : 0;
    }

    /**
     * This class contains all the views for each tune item.
     */
    public static class TuneViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tuneFirmware)
        LinearLayout tuneFirmwareBox;

        @BindView(R.id.tuneFirmwareVersion)
        TextView tuneFirmwareVersion;

        @BindView(R.id.tuneFirmwareLogo)
        ImageView tuneFirmwareLogo;

        @BindView(R.id.tuneName)
        protected TextView tuneName;

        @BindView(R.id.tuneCreatedDate)
        protected TextView tuneCreatedDate;

        public TuneViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * context is used only to resolve the color and drawable resources for the firmware
         * header.
         */
        public void bind(Context context, final Tune tune, final OnItemClickListener listener) {
            // A fresh PrettyTime on each bind formats the creation date as an elapsed time
            // relative to the moment of binding.
            PrettyTime p = new PrettyTime();

            // The firmware type string picks a header color and a logo. betaflight, cleanflight,
            // kiss and butterflight each set both, with butterflight reusing the Betaflight
            // background color. Any other type leaves both as they are.
            if (tune.getFirmwareType().equals("betaflight")) {
                tuneFirmwareBox.setBackgroundColor(context.getResources().getColor(R.color.colorHeaderBetaflightBackground));
                tuneFirmwareLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_betaflight));
            } else if (tune.getFirmwareType().equals("cleanflight")) {
                tuneFirmwareBox.setBackgroundColor(context.getResources().getColor(R.color.colorHeaderCleanflightBackground));
                tuneFirmwareLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_cleanflight));
            } else if (tune.getFirmwareType().equals("kiss")) {
                tuneFirmwareBox.setBackgroundColor(context.getResources().getColor(R.color.colorHeaderKissBackground));
                tuneFirmwareLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_kiss));
            } else if (tune.getFirmwareType().equals("butterflight")) {
                tuneFirmwareBox.setBackgroundColor(context.getResources().getColor(R.color.colorHeaderBetaflightBackground));
                tuneFirmwareLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_butterflight));
            }

            tuneFirmwareVersion.setText(tune.getFirmwareVersion());
            tuneName.setText(tune.getName());
            tuneCreatedDate.setText(p.format(tune.getDateCreated()));

            // Replaced on every bind, so a recycled row opens the tune it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(tune);
                }
            });
        }
    }


}
