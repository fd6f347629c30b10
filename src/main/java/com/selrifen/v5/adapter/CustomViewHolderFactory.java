/*
 * Builds recycler view holders for the easy recycler adapter: FloatMenuModel values get a
 * FloatMenuViewHolder that shares this factory's single Picasso instance, and any other value
 * class gets null.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.selrifen.v5.libs.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.selrifen.v5.libs.easyrecycleradapters.adapter.EasyViewHolder;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.FloatMenuModel;

public class CustomViewHolderFactory extends BaseEasyViewHolderFactory {
    private Picasso picasso;
    public CustomViewHolderFactory(Context context) {
        super(context);
        picasso = Picasso.with(context);
    }

    @Override
    public EasyViewHolder create(Class valueClass, ViewGroup parent) {
        // Matches the exact class with ==, so a subclass of FloatMenuModel also gets null.
        if (valueClass == FloatMenuModel.class) {
            return new FloatMenuViewHolder(context, parent, picasso);
        } else {
            return null;
        }
    }

}
