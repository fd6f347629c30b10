/*
 * Builds a relative layout holding an 80dp square frame, centred horizontally and 10dp above the
 * bottom edge, with a 48dp trash icon centred inside that frame.
 */
package com.selrifen.v5.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;

public class TrashView extends RelativeLayout{
    private FrameLayout trashFrame;
    private ImageView trash;
    public TrashView(Context context) {
        super(context);
        trashFrame = new FrameLayout(context);
        LayoutParams frameParams = new LayoutParams(Util.convertDPToPixels(context, 80),Util.convertDPToPixels(context, 80));
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameParams.bottomMargin = Util.convertDPToPixels(context, 10);
        trashFrame.setLayoutParams(frameParams);

        trash = new ImageView(context);
        // The fixed id lets other code find the icon with findViewById.
        trash.setId(R.id.trash_view_id);
        android.widget.FrameLayout.LayoutParams trashParams = new android.widget.FrameLayout.LayoutParams(Util.convertDPToPixels(context, 48), Util.convertDPToPixels(context, 48));
        trashParams.gravity = Gravity.CENTER;
        trash.setLayoutParams(trashParams);
        trash.setBackgroundResource(R.drawable.com_gamota_ic_trash);

        trashFrame.addView(trash);
        addView(trashFrame);
    }

    public FrameLayout getTrashFrame() {
        return trashFrame;
    }

    public ImageView getImageView(){
        return trash;
    }

    /**
     * Colours only the 80dp frame around the icon, not the icon's own background drawable.
     */
    public void setFrameBackgroundColor(int color){
        getTrashFrame().setBackgroundColor(color);
    }

}
