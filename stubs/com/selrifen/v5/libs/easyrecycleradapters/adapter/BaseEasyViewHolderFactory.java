// Stand-in for the easy-recycler-adapters library's BaseEasyViewHolderFactory: makes the view
// holder for the class of a value; subclasses choose the holder.
package com.selrifen.v5.libs.easyrecycleradapters.adapter;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseEasyViewHolderFactory {
    protected Context context;

    public BaseEasyViewHolderFactory(Context context) {
        this.context = context;
    }

    public abstract EasyViewHolder create(Class valueClass, ViewGroup parent);
}
