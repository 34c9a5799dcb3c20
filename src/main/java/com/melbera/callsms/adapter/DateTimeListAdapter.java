/*
 * Binds a list of DateTimeModel entries to RecyclerView cards, each showing a time range and a
 * date range. The click listener is a static field, so setting it on any instance replaces it for
 * every instance. Each card's click reports the holder's current position to that listener.
 */
package com.melbera.callsms.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.callsms.R;
import com.melbera.callsms.model.DateTimeModel;

import java.util.ArrayList;

public class DateTimeListAdapter extends RecyclerView.Adapter<DateTimeListAdapter.ViewHolder> {

    public static int positionDeleted = 0;

    private Context mContext;
    /**
     * Static and possibly null; clicks are dropped while no listener is set.
     */
    static OnItemClickListener itemClickListener;
    private ArrayList<DateTimeModel> modelArrayList;


    public DateTimeListAdapter(Context context, ArrayList<DateTimeModel> modelArrayList) {

        this.mContext = context;


        this.modelArrayList = modelArrayList;
    }

    @Override
    public DateTimeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DateTimeListAdapter.ViewHolder holder, final int position) {

        final DateTimeModel model = modelArrayList.get(position);
        // Only the start fields get the "Time: " and "Date: " labels; the end fields show the raw
        // model values.
        holder.timeFromView.setText("Time: " + model.getTimeFrom());
        holder.timeToView.setText(model.getTimeTo());
        holder.dateFromView.setText("Date: " + model.getDateFrom());
        holder.dateToView.setText(model.getDateTo());



    }


    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        DateTimeListAdapter.itemClickListener = itemClickListener;
    }

    /**
     * The holder handles clicks on card_view itself, wired once when the holder is made, so
     * recycled holders keep the wiring.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView timeFromView, timeToView, dateFromView, dateToView;
        protected CardView cardView;

        public ViewHolder(View view) {
            super(view);
            timeFromView = (TextView) view.findViewById(R.id.time_from);
            timeToView = (TextView) view.findViewById(R.id.time_to);
            dateFromView = (TextView) view.findViewById(R.id.date_from);
            dateToView = (TextView) view.findViewById(R.id.date_to);
            cardView = (CardView) view.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getPosition is read at click time, so it reports where the holder is now, not
                // the position it was bound with; itemView is the whole inflated card layout.
                itemClickListener.onItemClick(itemView, getPosition());
            }

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
