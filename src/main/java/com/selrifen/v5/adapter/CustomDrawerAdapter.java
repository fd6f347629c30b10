/*
 * Fills navigation drawer rows from a list of DrawerItem, each row showing a name and an icon.
 * getView reuses a recycled row through the holder stored in its tag, or inflates a new one, then
 * picks a bundled drawable from the item's two-letter type code. When the item has an image URL,
 * Picasso loads it into the icon and that drawable serves as both placeholder and error image;
 * otherwise the drawable is set directly.
 */
package com.selrifen.v5.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.DrawerItem;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Cast to Activity in getView to reach its layout inflater, so it must be an Activity or row
     * creation throws ClassCastException.
     */
    Context context;
    List<DrawerItem> drawerItemList;
    /**
     * Layout inflated for every new row; it must contain drawer_itemName and drawer_icon.
     */
    int layoutResID;
    Picasso picasso;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems, Picasso picasso) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        this.picasso = picasso;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;
        // A null convertView means there is no row to recycle: inflate one, look up its two views
        // once and keep them in the tag, so recycled rows skip findViewById.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row to it.
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = view
                    .findViewById(R.id.drawer_itemName);
            drawerHolder.icon = view.findViewById(R.id.drawer_icon);
            view.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }
        // getType is compared with equals on every branch, so a null type throws
        // NullPointerException; a null or empty URL takes the resource-only branch.
        DrawerItem dItem = this.drawerItemList.get(position);
        if (!TextUtils.isEmpty(dItem.getImageUrl())) {
            // Type codes map to drawables: ng payment, ne news, pr user, re error, na gxu, fp
            // fanpage, lo logout, and any other code also gets fanpage. For example, an ne item
            // with a URL shows ic_floatbutton_news while loading and again if the load fails.
            if (dItem.getType().equals("ng")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_payment).error(R.drawable.ic_floatbutton_payment).into(drawerHolder.icon);
            } else if (dItem.getType().equals("ne")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_news).error(R.drawable.ic_floatbutton_news).into(drawerHolder.icon);
            } else if (dItem.getType().equals("pr")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_user).error(R.drawable.ic_floatbutton_user).into(drawerHolder.icon);
            } else if (dItem.getType().equals("re")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_error).error(R.drawable.ic_floatbutton_error).into(drawerHolder.icon);
            } else if (dItem.getType().equals("na")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_gxu).error(R.drawable.ic_floatbutton_gxu).into(drawerHolder.icon);
            } else if (dItem.getType().equals("fp")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(drawerHolder.icon);
            } else if (dItem.getType().equals("lo")) {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_logout).error(R.drawable.ic_floatbutton_logout).into(drawerHolder.icon);

            } else {
                picasso.with(context).load(dItem.getImageUrl()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(drawerHolder.icon);
            }
        } else {
            // Without a URL the same code-to-drawable mapping is set straight on the icon and no
            // network request is made.
            if (dItem.getType().equals("ng")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_payment);
            } else if (dItem.getType().equals("ne")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_news);
            } else if (dItem.getType().equals("pr")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_user);
            } else if (dItem.getType().equals("re")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_error);
            } else if (dItem.getType().equals("na")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_gxu);
            } else if (dItem.getType().equals("fp")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_fanpage);
            } else if (dItem.getType().equals("lo")) {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_logout);

            } else {
                drawerHolder.icon.setImageResource(R.drawable.ic_floatbutton_fanpage);
            }
        }
        // The name is set on every call, for new and recycled rows alike, so reuse leaves no stale
        // text.
        drawerHolder.ItemName.setText(dItem.getItemName());
        return view;
    }

    /**
     * Caches the two child views of one row and lives in that row's tag.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon;
    }

}
