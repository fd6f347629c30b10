/*
 * Feeds a grid of floating-menu entries, each an icon and a title built from a FloatMenuModel.
 * getView inflates float_menu_item for the position and chooses a bundled drawable from the
 * model's type code. It then either loads the model's image URL through Picasso, with that
 * drawable as placeholder and error image, or sets the drawable directly. Taps on the icon or the
 * title post the row's position to the default EventBus, and the constructor registers the adapter
 * itself with that bus.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;

import java.util.List;

public class FloatMenuGridAdapter extends BaseAdapter {

    /**
     * Each adapter inflates with its own context's inflater.
     */
    private LayoutInflater inflater = null;
    Context context;
    private List<FloatMenuModel> menuList;
    Picasso picasso;


    public FloatMenuGridAdapter(Context context, List<FloatMenuModel> menuList, Picasso picasso) {
        this.menuList = menuList;
        this.context = context;
        this.picasso = picasso;
        EventBus.getDefault().register(this);
        // The inflater comes from the constructor's context and serves every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // The grid has exactly as many cells as menuList holds; the list is read on each call, so
        // changes need notifyDataSetChanged before they show.
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself as an Integer, not the model; callers that need the model
        // must index menuList.
        return position;
    }

    @Override
    public long getItemId(int position) {

        // Ids equal positions, so they do not follow an item when it moves.
        return position;
    }

    /**
     * Holds the icon and title views of one cell; here it is built fresh on each call and never
     * stored in a tag.
     */
    public class Holder {
        ImageView ivItem;
        TextView tvItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row and Holder are made on every call and convertView is not reused, so each bind
        // starts from a blank float_menu_item.
        Holder holder = new Holder();
        View rowView;

        // Inflating with a null root drops any layout params from the item's root element, which
        // leaves sizing to the grid.
        rowView = inflater.inflate(R.layout.float_menu_item, null);
        holder.ivItem = rowView.findViewById(R.id.ivItem);
        holder.tvItem = rowView.findViewById(R.id.tvItem);

        // Codes map to: ng payment, ne news, ev event, gc gc, pr user, re error, na gxu, fp
        // fanpage, lo logout, and any other code gets fanpage; a null type throws on equals.
        if (!TextUtils.isEmpty(menuList.get(position).getImage())) {
            if (menuList.get(position).getType().equals("ng")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_payment).error(R.drawable.ic_floatbutton_payment).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("ne")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_news).error(R.drawable.ic_floatbutton_news).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("ev")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.com_gamota_icon_about_event_active).error(R.drawable.com_gamota_icon_about_event_active).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("gc")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.com_gamota_icon_about_gc_active).error(R.drawable.com_gamota_icon_about_gc_active).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("pr")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_user).error(R.drawable.ic_floatbutton_user).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("re")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_error).error(R.drawable.ic_floatbutton_error).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("na")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_gxu).error(R.drawable.ic_floatbutton_gxu).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("fp")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(holder.ivItem);
            } else if (menuList.get(position).getType().equals("lo")) {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_logout).error(R.drawable.ic_floatbutton_logout).into(holder.ivItem);
            } else {
                picasso.with(context).load(menuList.get(position).getImage()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(holder.ivItem);
            }
        } else {

            // With an empty image the mapped drawable is set directly and no request is made;
            // codes not matched here end at the fanpage drawable.
            if (menuList.get(position).getType().equals("ng")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_payment);
            } else if (menuList.get(position).getType().equals("ne")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_news);
            } else if (menuList.get(position).getType().equals("ev")) {
                holder.ivItem.setImageResource(R.drawable.com_gamota_icon_about_event_active);
            } else if (menuList.get(position).getType().equals("gc")) {
                holder.ivItem.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
            } else if (menuList.get(position).getType().equals("pr")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_user);
            } else if (menuList.get(position).getType().equals("re")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_error);
            } else if (menuList.get(position).getType().equals("na")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_gxu);
            } else if (menuList.get(position).getType().equals("fb")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            } else if (menuList.get(position).getType().equals("lo")) {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_logout);
            } else {
                holder.ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            }

        }
        holder.tvItem.setText(menuList.get(position).getTitle());


        // Both views post the same final position captured for this row, so a tap on either yields
        // one event with that index, for example 2 for the third cell.
        holder.ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(position, "FloatButtonOnClick");
            }
        });
        holder.tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(position, "FloatButtonOnClick");
            }
        });
        return rowView;
    }
}
