/*
 * Hosts the login and register pages as swipeable tabs, together with a close button, a hidden
 * help button, a logo and a build label. NewInstance stores which page to open first; onCreate
 * reads it, and onCreateView builds the pager on the child fragment manager, selects that page and
 * links the tabs to it. The starting page also controls close events: when the fragment was opened
 * on the login page (index 0), the close button and onDestroy both post "close_login_view" to the
 * event bus, and the close button also calls the SelriFen instance's callback if one is set.
 */
package com.selrifen.v5.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseFragment;

public final class EntryFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageButton btnClose;
    private ImageButton btnSupport;
    private ImageView ivLogo;
    private TextView tvBuild;
    /**
     * Starting page from the arguments; swiping never updates it, so the checks in the close
     * handler and onDestroy use the page that was opened first.
     */
    private int viewPagerCurentItem;

    /**
     * Shows the logo only in landscape; it is read once while the view is created.
     */
    private void fetchOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Two pages with their count taken from TITLES; getItem builds a new page each call, and
     * FragmentStatePagerAdapter may discard and ask for pages again.
     */
    private class EntryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getString runs when the adapter is built in onCreateView, while the fragment is attached
         * to its context.
         */
        private final String[] TITLES = {
            getString(R.string.com_gamota_login),
            getString(R.string.com_gamota_register)
        };

        public EntryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the register page; with a count of 2 only positions
            // 0 and 1 are asked for.
            if (position == 0) {
                Log.i("test", "0");
                return LoginFragment.newInstance();
            } else {
                Log.i("test", "1");
                return RegisterFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    public static EntryFragment NewInstance(int viewPagerCurentItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("viewPagerCurentItem", viewPagerCurentItem);
        EntryFragment fragment = new EntryFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Defaults to 0, the login page, when the key is missing.
        viewPagerCurentItem = args.getInt("viewPagerCurentItem", 0);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_entry, container, false);
        ButterKnife.bind(this, mParent);

        viewPager = ButterKnife.findById(mParent, R.id.com_gamota_pager);
        tabLayout = ButterKnife.findById(mParent, R.id.com_gamota_tabs);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_help);
        ivLogo = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        tvBuild = ButterKnife.findById(mParent, R.id.com_gamota_tv_build);
        // Runs after ivLogo is looked up, which it needs.
        fetchOrientation();

        tvBuild.setText("SelriFen 5.1.29p8");

        // The page fragments belong to this fragment, so they are held by its child manager.
        EntryPagerAdapter adapter = new EntryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Set after the adapter so the index refers to its pages; ViewPager clamps an out-of-range
        // value, e.g. 5 becomes 1.
        viewPager.setCurrentItem(viewPagerCurentItem);
        // Added after setCurrentItem, so it is not told about the starting page; the build label's
        // first visibility comes from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The build label is shown only on the register page, position 1.
                if (position == 1) {
                    tvBuild.setVisibility(View.VISIBLE);
                } else {
                    tvBuild.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linked after the adapter is set, so the tabs take their text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback is optional and checked for null before use.
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }
                if (viewPagerCurentItem == 0) {
                    EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
                }
                getActivity().finish();
            }
        });
        // Hidden from the start, though a click listener is still attached.
        btnSupport.setVisibility(View.GONE);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(false, R.menu.menu_support);
            }
        });
        return mParent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts on every destruction of a fragment that started on the login page, not only when
        // the close button is used.
        if (viewPagerCurentItem == 0) {
            EventBus.getDefault().post("close_login_view", "CloseLoginViewSuccess");
        }
    }
}
