/*
 * Builds its list from the menu resource R.menu.menu_support_auth rather than from its own data.
 * It inflates that menu into a PopupMenu that is never shown and copies the item titles, in menu
 * order, into a one-line ArrayAdapter. A tap maps the list position back to the same menu index
 * and passes that item's id to openHelpItem. The list order must therefore stay identical to the
 * menu order. initVariables and loadData do nothing; all the work happens in onCreateView.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.BaseFragment;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * The support screen (the account centre's "support" tab and the "SupportPayment" screen): the
 * signed-in help menu's items as a list, each opening what it opens in the help popup.
 */
public class AboutSupportFragment extends BaseFragment {

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_about_support, container, false);
        ListView listView = ButterKnife.findById(mParent, R.id.com_gamota_support_list);
        // Used only to turn the menu resource into a Menu object; the anchor is required by the
        // constructor.
        PopupMenu popupMenu = new PopupMenu(mContext, listView);
        popupMenu.inflate(R.menu.menu_support_auth);
        final Menu menu = popupMenu.getMenu();
        List<CharSequence> titles = new ArrayList<>();
        // Titles are added in index order, so list position i holds menu item i.
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid as a menu index because the titles list was filled by the
                // same index loop.
                openHelpItem(menu.getItem(position).getItemId());
            }
        });
        return mParent;
    }
}
