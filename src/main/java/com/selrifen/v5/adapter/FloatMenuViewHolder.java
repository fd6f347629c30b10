/*
 * Binds one FloatMenuModel to a float_menu_item view: the title goes to the text view, and the
 * icon comes from the model's type code. When the model has an image URL, Picasso loads it. Views
 * are looked up once in the constructor and reused on every bindTo call, and the Picasso instance
 * is either injected or obtained from the context.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.easyrecycleradapters.adapter.EasyViewHolder;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;

public class FloatMenuViewHolder extends EasyViewHolder<FloatMenuModel> {

    ImageView ivItem;
    TextView tvItem;
    private Context context;
    private Picasso picasso;
    private ViewGroup parent;

    /**
     * Used when no shared Picasso is supplied; it fetches one from the context.
     */
    public FloatMenuViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
    }
    public FloatMenuViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        // The lookups below read ivItem and tvItem from itemView, so float_menu_item must contain
        // both ids.
        super(context, parent, R.layout.float_menu_item);
        this.picasso = picasso;
        this.context = context;
        this.parent = parent;
        // The fields carry no ButterKnife annotations, so the explicit findById calls that follow
        // fill them.
        ButterKnife.bind(this, itemView);
        ivItem = ButterKnife.findById(itemView, R.id.ivItem);
        tvItem = ButterKnife.findById(itemView, R.id.tvItem);
    }


    @Override
    public void bindTo(final FloatMenuModel item) {
        // The title is set before the icon on every bind, so a recycled holder never keeps an
        // earlier title.
        tvItem.setText(item.getTitle());
        // Codes map to: ng payment, ne news, pr user, re error, na gxu, fp fanpage, lo logout, and
        // anything else, including ev and gc, gets fanpage. With a URL that drawable is the
        // placeholder and error image; a null type throws on equals.
        if (!TextUtils.isEmpty(item.getImage())) {
            if (item.getType().equals("ng")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_payment).error(R.drawable.ic_floatbutton_payment).into(ivItem);
            } else if (item.getType().equals("ne")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_news).error(R.drawable.ic_floatbutton_news).into(ivItem);
            } else if (item.getType().equals("pr")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_user).error(R.drawable.ic_floatbutton_user).into(ivItem);
            } else if (item.getType().equals("re")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_error).error(R.drawable.ic_floatbutton_error).into(ivItem);
            } else if (item.getType().equals("na")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_gxu).error(R.drawable.ic_floatbutton_gxu).into(ivItem);
            } else if (item.getType().equals("fp")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(ivItem);
            } else if (item.getType().equals("lo")) {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_logout).error(R.drawable.ic_floatbutton_logout).into(ivItem);
            } else {
                picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_floatbutton_fanpage).error(R.drawable.ic_floatbutton_fanpage).into(ivItem);
            }
        } else {

            // Without an image the mapped drawable is set directly and no request is made; for
            // example, an re item shows ic_floatbutton_error.
            if (item.getType().equals("ng")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_payment);
            } else if (item.getType().equals("ne")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_news);
            } else if (item.getType().equals("pr")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_user);
            } else if (item.getType().equals("re")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_error);
            } else if (item.getType().equals("na")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_gxu);
            } else if (item.getType().equals("fb")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            } else if (item.getType().equals("lo")) {
                ivItem.setImageResource(R.drawable.ic_floatbutton_logout);
            } else {
                ivItem.setImageResource(R.drawable.ic_floatbutton_fanpage);
            }

        }
    }

}
