/*
 * Shows a grid of package icons, one per PackagesModel. It inflates package_item for each position
 * and loads the model's icon URL through Picasso with the pay drawable as placeholder.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrifen.v5.R;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.PackagesModel;

import java.util.List;

public class PackagesGridAdapter extends BaseAdapter {

    /**
     * Each adapter inflates with its own context's inflater.
     */
    private LayoutInflater inflater = null;
    Context context;
    private List<PackagesModel> packagesList;
    Picasso picasso;

    public PackagesGridAdapter(Context context, List<PackagesModel> packagesList, Picasso picasso) {
        this.packagesList = packagesList;
        this.context = context;
        this.picasso = picasso;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One cell per model; getItem and getItemId both return the position.
        return packagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class Holder {
        ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.package_item, null);
        holder.icon = rowView.findViewById(R.id.icon);

        // With an empty icon URL no request is made and the icon keeps whatever the layout
        // defines; no error drawable is given to Picasso.
        if (!TextUtils.isEmpty(packagesList.get(position).getIcon())) {
            picasso.with(context).load(packagesList.get(position).getIcon()).placeholder(R.drawable.pay).into(holder.icon);
        }

        // Logs each row's package id at error level, with a tag built from the position, for
        // example fap_config_image3 for position 3.
        Log.e("fap_config_image" + position, packagesList.get(position).getPackageId());

        return rowView;
    }
}
