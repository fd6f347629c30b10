/*
 * Builds an account panel with six pages (top-up, user info, news, event, giftcode, support),
 * using an invisible TabHost for the selected index and a row of image buttons as the visible tab
 * bar. A button click or the start index from the arguments calls one of the Open methods, which
 * records the index, sets the TabHost tab and restyles the buttons and header. When the index
 * changes, the TabHost calls onTabChanged, which swaps the child fragment shown in realtabcontent.
 * Beside the tabs, the fragment loads a VIP badge over the network, fills the name and avatar from
 * a broadcast, and asks for confirmation before logging out. The receiver must be registered in
 * onCreateView and unregistered in onDestroyView, and the tab listener must be attached only after
 * all six tabs are added.
 */
package com.selrifen.v5.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.DummyTabContent;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own TabHost listener, so onTabChanged below is the one place where the child page
 * for a tab id is created or reattached.
 */
public class AboutFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    /**
     * Tab index from 0 to 5, in the order the tabs are added in onCreateView. It is read from the
     * arguments and overwritten by each tab button before its Open method runs.
     */
    private int tabHostCurentItem;
    /**
     * Used only when the top-up page is first created, where it is passed to
     * AboutGooglePaymentFragment.NewInstance.
     */
    private String packageID;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Puts both values in the arguments Bundle rather than in fields, so onCreate can read them
     * again if the framework recreates the fragment.
     */
    public static AboutFragment NewInstance(int tabHostCurentItem, String packageID) {
        Bundle args = new Bundle();
        args.putInt("tabHostCurentItem", tabHostCurentItem);
        args.putString("packageID", packageID);

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private ImageButton btnLogout, btnSupport;
    private ImageView avatar;
    private LinearLayout lnTabVertical;
    private LinearLayout lnVip;
    private LinearLayout layoutToolbar;
    private FrameLayout frTabVertical;
    private FrameLayout realtabcontent;
    private TextView tvUsername, tvGameName, tvTitle;
    private ImageView logoVip;
    private TextView tvUsernameVIP;
    private NetworkOperator networkOperator;
    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key gives 0, so the panel opens on the top-up tab by default.
        tabHostCurentItem = args.getInt("tabHostCurentItem", 0);
        packageID = args.getString("packageID");
        // The operator returned by init is kept for getUserVIPInfo, which runs later from
        // onCreateView.
        networkOperator = NetworkOperator.getInstance().init(mContext);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it to the container.
        mParent = inflater.inflate(R.layout.com_gamota_fragment_user_about, container, false);
        ButterKnife.bind(this, mParent);

        btnLogout = ButterKnife.findById(mParent, R.id.com_gamota_button_logout);
        avatar = ButterKnife.findById(mParent, R.id.com_gamota_logo);
        lnTabVertical = ButterKnife.findById(mParent, R.id.lnTabVertical);
        layoutToolbar = ButterKnife.findById(mParent, R.id.layoutToolbar);
        frTabVertical = ButterKnife.findById(mParent, R.id.frTabVertical);
        realtabcontent = ButterKnife.findById(mParent, R.id.realtabcontent);
        lnTabWrap = ButterKnife.findById(mParent, R.id.lnTabWrap);

        btnTabTopUp = ButterKnife.findById(mParent, R.id.btnTabTopUp);
        btnTabInfo = ButterKnife.findById(mParent, R.id.btnTabInfo);
        btnTabNews = ButterKnife.findById(mParent, R.id.btnTabNews);
        btnTabEvent = ButterKnife.findById(mParent, R.id.btnTabEvent);
        btnTabGC = ButterKnife.findById(mParent, R.id.btnTabGC);
        btnTabSupport = ButterKnife.findById(mParent, R.id.btnTabSupport);
        tvGameName = ButterKnife.findById(mParent, R.id.tvGameName);
        tvUsername = ButterKnife.findById(mParent, R.id.tvUsername);
        tvTitle = ButterKnife.findById(mParent, R.id.tvTitle);

        logoVip = ButterKnife.findById(mParent, R.id.com_gamota_logo_vip);
        tvUsernameVIP = ButterKnife.findById(mParent, R.id.com_gamota_tv_username_vip);
        lnVip = ButterKnife.findById(mParent, R.id.com_gamota_layout_vip);
        tabHost = ButterKnife.findById(mParent, R.id.tabhost);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_support);

        lnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.gamota.vip");
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + "com.gamota.vip"));
                }
                // The flag is added on both paths, so the launch works the same whether the intent
                // came from the package manager or was built here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // The request is asynchronous and the panel starts hidden, so the VIP badge appears only
        // once a valid reply arrives.
        getUserVIPInfo();

        // This only hides buttons; every tab is still added below, so an index passed in the
        // arguments can open a page whose button is hidden.
        checkShowTab();

        //TABHOST
        tabHost.setup();
        TabWidget tw = tabHost.getTabWidget();
        avatar.setVisibility(View.VISIBLE);
        lnTabVertical.setVisibility(View.VISIBLE);
        // The TabWidget stays invisible, and its text indicators are never seen. The image buttons
        // stand in as the tab bar.
        tw.setVisibility(View.INVISIBLE);
        lnTabWrap.setOrientation(LinearLayout.HORIZONTAL);

        // Each tab id here must match the fragment tag used in onTabChanged, because that method
        // finds existing pages with findFragmentByTag using the same string.
        TabHost.TabSpec tSpecTopup = tabHost.newTabSpec("topup");
        tSpecTopup.setIndicator(mContext.getString(R.string.com_gamota_tab_user_top_up));
        // Every tab gets a DummyTabContent. The page the user sees is the fragment that
        // onTabChanged places in realtabcontent.
        tSpecTopup.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecTopup);

        TabHost.TabSpec tSpecInfo = tabHost.newTabSpec("info");
        tSpecInfo.setIndicator(mContext.getString(R.string.com_gamota_tab_user_info));
        tSpecInfo.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecInfo);

        TabHost.TabSpec tSpecNews = tabHost.newTabSpec("news");
        tSpecNews.setIndicator(mContext.getString(R.string.com_gamota_tab_user_news));
        tSpecNews.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecNews);

        TabHost.TabSpec tSpecEvent = tabHost.newTabSpec("event");
        tSpecEvent.setIndicator(mContext.getString(R.string.com_gamota_tab_user_event));
        tSpecEvent.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecEvent);

        TabHost.TabSpec tSpecGC = tabHost.newTabSpec("gc");
        // The giftcode label is a literal and not a resource. The same text is repeated in OpenGC
        // and in onTabChanged, so all three must change together.
        tSpecGC.setIndicator("Giftcode");
        tSpecGC.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecGC);

        TabHost.TabSpec tSpecSupport = tabHost.newTabSpec("support");
        tSpecSupport.setIndicator(mContext.getString(R.string.com_gamota_tab_user_support));
        tSpecSupport.setContent(new DummyTabContent(mContext));
        tabHost.addTab(tSpecSupport);

        // The numbers 0 to 5 follow the order in which the tabs are added above (topup, info,
        // news, event, gc, support). OpenX calls setCurrentTab with the same index, so inserting
        // or reordering a tab means updating this chain, the click handlers and every Open method
        // together. A value outside 0 to 5 opens no tab here.
        // Set only now: a page added by the first addTab's selection would still be pending, so not
        // detached, when the chosen tab opens. Tab 0 is current already, so its page opens here.
        tabHost.setOnTabChangedListener(this);
        if (tabHostCurentItem == 0) {
            OpenTopUp();
            onTabChanged("topup");
        } else if (tabHostCurentItem == 1) {
            // For example, with index 1 the current tab is still 0, so setCurrentTab(1) inside
            // OpenUserInfo makes the TabHost call onTabChanged("info"), which adds the profile
            // page.
            OpenUserInfo();
        } else if (tabHostCurentItem == 2) {
            OpenNews();
        } else if (tabHostCurentItem == 3) {
            OpenEvent();
        } else if (tabHostCurentItem == 4) {
            OpenGC();
        } else if (tabHostCurentItem == 5) {
            OpenSupport();
        }

        // Each button stores its index and calls the matching Open method. Tapping the button of
        // the tab already shown only restyles, because setCurrentTab with the current index makes
        // no listener call.
        btnTabTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 0;
                OpenTopUp();
            }
        });

        btnTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 1;
                OpenUserInfo();
            }
        });

        btnTabNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 2;
                OpenNews();
            }
        });

        btnTabEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 3;
                OpenEvent();
            }
        });

        btnTabGC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHostCurentItem = 4;
                OpenGC();
            }
        });

        btnTabSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHostCurentItem = 5;
                OpenSupport();
            }
        });

        // Starts BaseActivity with the extra "fragment" set to "SupportPayment". It runs as a
        // separate screen and is not one of the tabs.
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BaseActivity.class);
                intent.putExtra("fragment", "SupportPayment");
                mContext.startActivity(intent);
            }
        });

        // The receiver is registered on mContext each time the view is created and unregistered
        // when that view is destroyed. Its callbacks write to the views of this fragment.
        getInfoUserReciver = new GetInfoUserReciver();
        // The filter holds one action, and onReceive checks the action again before reading the
        // extras.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gamota.sdk.get.userinfo");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it. Older versions have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(getInfoUserReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(getInfoUserReciver, intentFilter);
        }

        return mParent;
    }

    /**
     * Copies the full name, user name and avatar from the broadcast extras into the header views,
     * whichever tab is showing. The name views are visible only on the info tab.
     */
    private class GetInfoUserReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.gamota.sdk.get.userinfo")) {
                tvGameName.setText(intent.getExtras().getString("fullname"));
                tvUsername.setText(intent.getExtras().getString("username"));
                // An empty or missing avatar URL falls back to the bundled avatar drawable. When a
                // URL is given, the same drawable is used as the placeholder and on load error.
                if (!TextUtils.isEmpty(intent.getExtras().getString("avatar"))) {
                    Picasso.with(mContext).load(intent.getExtras().getString("avatar")).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(avatar);
                } else{
                    Picasso.with(mContext).load(R.drawable.avatar).placeholder(R.drawable.avatar).into(avatar);
                }
            }
        }
    }

    /**
     * Null until onCreateView runs, which is why onDestroyView checks it before unregistering.
     */
    GetInfoUserReciver getInfoUserReciver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered on mContext, so it is unregistered on the same context.
        if (getInfoUserReciver != null) {
            mContext.unregisterReceiver(getInfoUserReciver);
        }
    }

    /**
     * Hides the VIP panel, then requests the VIP info. The panel is shown again only when the
     * reply passes every check in onSuccess.
     */
    private void getUserVIPInfo(){
        lnVip.setVisibility(View.GONE);
        networkOperator.userVIPInfo(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null result from getResponseData skips all the parsing, and the panel stays
                // hidden.
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                try {
                    if (jsonEncryptObject != null) {
                        int code = jsonEncryptObject.getInt("errorCode");
                        // Only errorCode 0 is treated as success. Any other code leaves the panel
                        // hidden without a message.
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // The data field holds encrypted text. After decryption it must be
                                // JSON with "icon" and "title" fields.
                                String decrypt_data = Util.getDecryptData(
                                        "VIP_DATA_DECRYPT_KEY_PLACEHOLDER", data);
                                JSONObject jsonObject = new JSONObject(decrypt_data);
                                String iconVIP = jsonObject.getString("icon");
                                Picasso.with(mContext).load(iconVIP).into(logoVip);
                                tvUsernameVIP.setText(jsonObject.getString("title"));
                                // The panel becomes visible only after both fields are read. If
                                // "title" is missing, the JSONException skips this line and the
                                // panel stays hidden, even though the icon load has already
                                // started.
                                lnVip.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a network failure nothing changes, so the panel stays hidden as getUserVIPInfo
            // left it.
            @Override
            public void onFailure(Throwable error) {

            }
        });

    }


    private TabHost tabHost;
    private LinearLayout lnTabWrap;
    ImageButton btnTabTopUp, btnTabInfo, btnTabNews, btnTabEvent, btnTabGC,btnTabSupport;

    /**
     * Shows or hides the news, event and giftcode buttons from three preference flags. The support
     * tab button is always hidden.
     */
    private void checkShowTab(){
        if (preferenceHelper.getFloatButtonNewsStatus()){
            btnTabNews.setVisibility(View.VISIBLE);
        } else {
            btnTabNews.setVisibility(View.GONE);
        }
        if (preferenceHelper.getFloatButtonEventStatus()){
            btnTabEvent.setVisibility(View.VISIBLE);
        } else {
            btnTabEvent.setVisibility(View.GONE);
        }

        if (preferenceHelper.getFloatButtonGCStatus()){
            btnTabGC.setVisibility(View.VISIBLE);
        } else {
            btnTabGC.setVisibility(View.GONE);
        }

        // Hidden whatever the preferences say. The support page can still be reached by passing
        // index 5 in the arguments.
        btnTabSupport.setVisibility(View.GONE);

    }

    /**
     * Builds a confirm dialog whose two buttons share one listener, which tells them apart by the
     * which argument.
     */
    private void logout(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Posts true under the "EventLogout" tag on the event bus before finishing
                        // the host activity, so the event is sent even though this screen is
                        // closing.
                        EventBus.getDefault().post(true, "EventLogout");
                        getActivity().finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // The negative button takes no action. The AlertDialog closes itself when
                        // either button is pressed.
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be closed with back or an outside tap, so the user must choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setMessage(Util.getStringFromResource(
                mContext, R.string.com_gamota_logout_confirm))
                .setPositiveButton(Util.getStringFromResource(mContext,R.string.ok)
                        , dialogClickListener)
                .setNegativeButton(Util.getStringFromResource(mContext,R.string.cancel)
                        , dialogClickListener)
                .show();
    }

    /**
     * The Open methods follow the same pattern: track the view, select the tab index, give the
     * chosen button its active icon and the selected background, reset the other five, and set the
     * header for that page.
     */
    private void OpenTopUp() {
        layoutToolbar.setVisibility(View.VISIBLE);
        // Tracking comes before the tab switch and uses the same index that setCurrentTab
        // receives.
        trackInfoView(0);

        // When the index changes, the TabHost calls onTabChanged("topup") before this method
        // continues, so the styling below runs after the page swap.
        tabHost.setCurrentTab(0);
        btnTabTopUp.setPressed(true);


        btnTabTopUp.setImageResource(R.drawable.ic_payment_selected);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        btnTabInfo.setImageResource(R.drawable.ic_personal);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabSupport.setImageResource(R.drawable.ic_support);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        // For top-up, news, event, giftcode and support, the avatar view shows the icon of the
        // chosen tab in place of the user's picture.
        avatar.setImageResource(R.drawable.ic_payment_selected);
    }

    /**
     * Does not set the avatar image, so it keeps the last image set, either another tab's icon or
     * the picture loaded by the receiver.
     */
    private void OpenUserInfo() {
        layoutToolbar.setVisibility(View.VISIBLE);
        trackInfoView(1);

        // Switching to index 1 makes onTabChanged show the name views and attach or add the
        // profile page.
        tabHost.setCurrentTab(1);
        btnTabInfo.setPressed(true);

        btnTabTopUp.setImageResource(R.drawable.ic_payment);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabInfo.setImageResource(R.drawable.ic_personal_selected);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabSupport.setImageResource(R.drawable.ic_support);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        tvTitle.setVisibility(View.GONE);
        tvGameName.setVisibility(View.VISIBLE);
        tvUsername.setVisibility(View.VISIBLE);
    }

    private void OpenNews() {
        // The toolbar is hidden for the news, event and giftcode pages and shown for top-up and
        // user info.
        layoutToolbar.setVisibility(View.GONE);
        trackInfoView(2);

        tabHost.setCurrentTab(2);
        btnTabNews.setPressed(true);

        btnTabTopUp.setImageResource(R.drawable.ic_payment);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabInfo.setImageResource(R.drawable.ic_personal);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news_active);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabSupport.setImageResource(R.drawable.ic_support);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_news));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.com_gamota_icon_about_news_active);
    }

    private void OpenEvent() {
        layoutToolbar.setVisibility(View.GONE);
        trackInfoView(3);

        tabHost.setCurrentTab(3);
        btnTabEvent.setPressed(true);

        btnTabTopUp.setImageResource(R.drawable.ic_payment);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabInfo.setImageResource(R.drawable.ic_personal);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event_active);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabSupport.setImageResource(R.drawable.ic_support);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_event));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.com_gamota_icon_about_event_active);
    }

    private void OpenGC() {
        layoutToolbar.setVisibility(View.GONE);
        trackInfoView(4);

        tabHost.setCurrentTab(4);
        btnTabGC.setPressed(true);

        btnTabTopUp.setImageResource(R.drawable.ic_payment);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabInfo.setImageResource(R.drawable.ic_personal);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        btnTabSupport.setImageResource(R.drawable.ic_support);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Giftcode");
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.com_gamota_icon_about_gc_active);
    }

    /**
     * Unlike the other Open methods, this one does not change the toolbar, so it keeps the
     * visibility left by the previous tab.
     */
    private void OpenSupport() {
        trackInfoView(5);

        tabHost.setCurrentTab(5);
        btnTabSupport.setPressed(true);

        btnTabTopUp.setImageResource(R.drawable.ic_payment);
        btnTabTopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabInfo.setImageResource(R.drawable.ic_personal);
        btnTabInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabNews.setImageResource(R.drawable.com_gamota_icon_about_news);
        btnTabNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabEvent.setImageResource(R.drawable.com_gamota_icon_about_event);
        btnTabEvent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabGC.setImageResource(R.drawable.com_gamota_icon_about_gc);
        btnTabGC.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));

        btnTabSupport.setImageResource(R.drawable.ic_support_selected);
        btnTabSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));
        tvGameName.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.ic_support_selected);
    }

    /**
     * Runs on each tab switch. It detaches every tab page that exists and then attaches or creates
     * the page for tabId, all in one transaction.
     */
    @Override
    public void onTabChanged(String tabId) {
        // Pages are found by their tags, which equal the tab ids, so there is at most one page per
        // tab. Each cast assumes the fragment under that tag has the matching type.
        FragmentManager fm = getFragmentManager();
        AboutGooglePaymentFragment googlePaymentFragment = (AboutGooglePaymentFragment) fm.findFragmentByTag("topup");
        AboutProfileFragment userProfileFragment = (AboutProfileFragment) fm.findFragmentByTag("info");
        BrowserFragment newsFragment = (BrowserFragment) fm.findFragmentByTag("news");
        BrowserFragment eventFragment = (BrowserFragment) fm.findFragmentByTag("event");
        BrowserFragment gcFragment = (BrowserFragment) fm.findFragmentByTag("gc");
        AboutSupportFragment aboutCSFragment = (AboutSupportFragment) fm.findFragmentByTag("support");
        FragmentTransaction ft = fm.beginTransaction();

        // Detach keeps a page in the manager but removes its view. A later visit can reattach the
        // same instance, so its state is kept.
        if (googlePaymentFragment != null) {
            ft.detach(googlePaymentFragment);
        }

        if (userProfileFragment != null) {
            ft.detach(userProfileFragment);
        }

        if (newsFragment != null) {
            ft.detach(newsFragment);
        }

        if (eventFragment != null) {
            ft.detach(eventFragment);
        }

        if (gcFragment != null) {
            ft.detach(gcFragment);
        }

        if (aboutCSFragment != null) {
            ft.detach(aboutCSFragment);
        }

        // Ids are compared ignoring case. An id that matches none of the six leaves every page
        // detached, and the transaction is still committed.
        if (tabId.equalsIgnoreCase("topup")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_top_up));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.ic_payment_selected);
            // A page is created on its first visit only, under the same tag, so the lookups above
            // find it on later switches.
            if (googlePaymentFragment == null) {
                ft.add(R.id.realtabcontent, AboutGooglePaymentFragment.NewInstance(packageID), "topup");
            } else {
                ft.attach(googlePaymentFragment);
            }

        } else if (tabId.equalsIgnoreCase("info")) {
            // The avatar is not set for the info page, just as in OpenUserInfo.
            tvTitle.setVisibility(View.GONE);
            tvGameName.setVisibility(View.VISIBLE);
            tvUsername.setVisibility(View.VISIBLE);
            if (userProfileFragment == null) {
                ft.add(R.id.realtabcontent, new AboutProfileFragment(), "info");
            } else {
                ft.attach(userProfileFragment);
            }
        } else if (tabId.equalsIgnoreCase("news")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_news));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            if (newsFragment == null) {
                // The link is read from preferences only when the page is first created. Later
                // visits reattach the existing page, so a changed link takes effect only once that
                // fragment is gone.
                ft.add(R.id.realtabcontent, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonNewsLink()), "news");
            } else {
                ft.attach(newsFragment);
            }
        } else if (tabId.equalsIgnoreCase("event")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_event));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            if (eventFragment == null) {
                ft.add(R.id.realtabcontent, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonEventLink()), "event");
            } else {
                ft.attach(eventFragment);
            }
        } else if (tabId.equalsIgnoreCase("gc")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("Giftcode");
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            if (gcFragment == null) {
                ft.add(R.id.realtabcontent, BrowserFragment.NewInstance(preferenceHelper.getFloatButtonGCLink()), "gc");
            } else {
                ft.attach(gcFragment);
            }
        } else if (tabId.equalsIgnoreCase("support")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mContext.getString(R.string.com_gamota_tab_user_support));
            tvGameName.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);
            avatar.setImageResource(R.drawable.ic_support_selected);
            if (aboutCSFragment == null) {
                ft.add(R.id.realtabcontent, new AboutSupportFragment(), "support");
            } else {
                ft.attach(aboutCSFragment);
            }
        }

        // Commit schedules the transaction rather than running it at once.
        ft.commit();
    }

    /**
     * Sends a tab-view event to Firebase Analytics only when the encrypted "isLogin" flag is true.
     * The position is the tab index, from 0 for top-up to 5 for support.
     */
    private void trackInfoView(int position) {
        if (encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult result = createLoginResult();
            GMOFBEventTracking.trackInfoView(mFirebaseAnalytics, result, position);
        }
    }
}
