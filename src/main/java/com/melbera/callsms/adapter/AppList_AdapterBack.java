/*
 * Turns parallel lists of package names, app names and icon URLs into ListView rows inflated from
 * list_appstore_back. The row count follows the package list, and each row reads the name and icon
 * URL at its own position, so those lists must not be shorter than the package list. Row views are
 * created once per recycled view, with their child lookups kept in a ViewHolder tag, and each bind
 * sets the name and starts a Glide icon load.
 */
package com.melbera.callsms.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melbera.callsms.R;

import java.util.ArrayList;

/**
 * AppList_AdapterBack controls the set the image and packages detail.
 */
public class AppList_AdapterBack extends BaseAdapter {


    private Activity activity;    // for glide image lib   to get context

    ArrayList<String> appPackages = new ArrayList<String>();// take arraylist of packages
    ArrayList<String> appNames = new ArrayList<String>();// take arraylist of packages names

    ArrayList<String> iconUrls = new ArrayList<String>(); // take arraylist of packages images

    private static LayoutInflater inflater = null;
    SparseBooleanArray checkedItems;
    int screenWidth;

    /**
     * Each new instance reassigns the static inflater; checkedItems only takes its initial
     * capacity from the package count.
     */
    public AppList_AdapterBack(Activity activity, ArrayList<String> appPackages, ArrayList<String> iconUrls, ArrayList<String> appNames) {
        this.activity = activity;
        this.appPackages = appPackages;
        this.appNames = appNames;
        this.iconUrls = iconUrls;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new SparseBooleanArray(this.appPackages.size());
    }

    @Override
    public int getCount() {
        return appPackages.size(); // get count  size of packages array
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position rather than the package string; item ids also equal positions.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        screenWidth = activity.getResources().getDisplayMetrics().widthPixels; // for scree width
        // Inflates and tags a row only when nothing is offered for reuse; a reused row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, parent, false);
            holder = new ViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.imglogo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        //Data binding
        holder.nameView.setText(appNames.get(position));
        // The launcher icon stays as a placeholder until the URL loads, and the result is cropped
        // from the center to fill logoView.
        Glide.with(activity).load(iconUrls.get(position)).centerCrop()
                .placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logoView);

        System.gc();

        return convertView;
    }


    static class ViewHolder {
        ImageView logoView;
        TextView nameView;

    }

}
