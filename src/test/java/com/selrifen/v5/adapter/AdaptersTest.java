/*
 * Builds rows from the SDK's list adapters under Robolectric and checks each row's text and the
 * drawable resource its ImageView was created from. Every adapter gets the same Picasso instance.
 * Items whose image is a remote URL must still show the local resource icon, because that image
 * never arrives.
 */
package com.selrifen.v5.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.easyrecycleradapters.adapter.EasyViewHolder;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.DrawerItem;
import com.selrifen.v5.model.FloatMenuModel;
import com.selrifen.v5.model.PackagesModel;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    // Nothing listens here, so a remote image stays loading and the placeholder shows.
    private static final String IMAGE = "http://127.0.0.1:9/icon.png";

    private Activity activity;
    private FrameLayout parent;
    private Picasso picasso;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        picasso = Picasso.with(activity);
    }

    /**
     * Reads the text of the TextView with the given id in a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The shadow reports the resource id the drawable was loaded from. The view must have a
     * drawable, or this throws.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerRowsShowNameAndTypeIconOnRecycledViews() {
        // Type codes "ne", "xx" and "ng" are expected to give the news, fanpage and payment icons
        // respectively. The unknown "xx" falls to the fanpage icon, and "ng" shows its icon even
        // with an image URL set.
        List<DrawerItem> items = Arrays.asList(new DrawerItem("News", "", "", "ne", "", ""),
                new DrawerItem("Other", null, "", "xx", "", ""),
                new DrawerItem("Pay", IMAGE, "", "ng", "", ""));
        int[] icons = {R.drawable.ic_floatbutton_news, R.drawable.ic_floatbutton_fanpage, R.drawable.ic_floatbutton_payment};
        CustomDrawerAdapter adapter = new CustomDrawerAdapter(activity, R.layout.drawer_item, items, picasso);
        View row = null;
        for (int i = 0; i < items.size(); i++) {
            // Passing the previous row back in checks that a recycled row is fully rebound.
            row = adapter.getView(i, row, parent);
            assertEquals(items.get(i).getItemName(), text(row, R.id.drawer_itemName));
            assertEquals(icons[i], icon(row, R.id.drawer_icon));
        }
    }

    @Test
    public void gridItemShowsTitleAndIconAndTapsPostPosition() {
        final List<Integer> posted = new ArrayList<>();
        // This subscriber collects positions posted under the "FloatButtonOnClick" tag and stays
        // registered on the default bus.
        EventBus.getDefault().register(new Object() {
            @Subscriber(tag = "FloatButtonOnClick")
            void onClick(Integer position) {
                posted.add(position);
            }
        });
        List<FloatMenuModel> menu = Arrays.asList(new FloatMenuModel("ev", "Event", IMAGE),
                new FloatMenuModel("gc", "Gift", ""));
        FloatMenuGridAdapter adapter = new FloatMenuGridAdapter(activity, menu, picasso);
        // The first item has a remote image, so its row must still show the event icon.
        assertEquals(R.drawable.com_gamota_icon_about_event_active, icon(adapter.getView(0, null, parent), R.id.ivItem));
        View row = adapter.getView(1, null, parent);
        assertEquals("Gift", text(row, R.id.tvItem));
        assertEquals(R.drawable.com_gamota_icon_about_gc_active, icon(row, R.id.ivItem));
        // Tapping either the icon or the title must post position 1.
        row.findViewById(R.id.ivItem).performClick();
        row.findViewById(R.id.tvItem).performClick();
        assertEquals(Arrays.asList(1, 1), posted);
    }

    @Test
    public void factoryHolderBindsTitleAndTypeIcon() {
        // The factory creates the holder for FloatMenuModel items, and binding a "lo" item must
        // show the logout icon.
        EasyViewHolder holder = new CustomViewHolderFactory(activity).create(FloatMenuModel.class, parent);
        holder.bindTo(new FloatMenuModel("lo", "Logout", ""));
        assertEquals("Logout", text(holder.itemView, R.id.tvItem));
        assertEquals(R.drawable.ic_floatbutton_logout, icon(holder.itemView, R.id.ivItem));
    }

    @Test
    public void packageIconShowsPayWhileItLoads() {
        List<PackagesModel> packages = Arrays.asList(new PackagesModel("p1", "1", "100", "USD", IMAGE));
        View row = new PackagesGridAdapter(activity, packages, picasso).getView(0, null, parent);
        // While the remote image loads, the row must show the pay drawable.
        assertEquals(R.drawable.pay, icon(row, R.id.icon));
    }
}
