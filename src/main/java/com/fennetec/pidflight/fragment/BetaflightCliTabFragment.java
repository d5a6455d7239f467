/*
 * Hosts the raw CLI fragment and the helper fragment as two tabs: a ViewPager linked to a
 * TabLayout. On creation it styles the activity header and the tab bar for the firmware type
 * reported by the USB service, builds the tabs, and then replaces the loader with the tabs. Views
 * are bound through ButterKnife and unbound in onDestroyView.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.ViewPagerAdapter;

public class BetaflightCliTabFragment extends BetaflightCliBaseFragment {
    public static final String TAG = BetaflightCliTabFragment.class.getSimpleName();

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.loader)
    LinearLayout loader;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_betaflight, container, false);

        //ButterKnife setup
        unbinder = ButterKnife.bind(this, view);

        // The firmware type is compared exactly; any other value leaves the header and tab colour
        // unchanged, and butterflight reuses the Betaflight colour. Casting getActivity() requires
        // the host to be MainActivity; any other host throws ClassCastException.
        if(getUsbService().getCliFirmwareType().equals("betaflight")) {
            ((MainActivity) getActivity()).setHeader(R.color.colorHeaderBetaflightBackground, R.drawable.logo_betaflight, R.mipmap.ic_betaflight);
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderBetaflightBackground));
        } else if(getUsbService().getCliFirmwareType().equals("cleanflight")) {
            ((MainActivity) getActivity()).setHeader(R.color.colorHeaderCleanflightBackground, R.drawable.logo_cleanflight, R.mipmap.ic_cleanflight);
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderCleanflightBackground));
        } else if(getUsbService().getCliFirmwareType().equals("butterflight")) {
            ((MainActivity) getActivity()).setHeader(R.color.colorHeaderBetaflightBackground, R.drawable.logo_butterflight, R.mipmap.ic_butterflight);
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderBetaflightBackground));
        }

        setupTabs();

        loader.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    private void setupTabs() {
        // The child fragment manager ties the tab fragments to this fragment, and the tab order
        // follows the addFragment calls.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(new BetaflightCliFragment(), getString(R.string.tab_cli));
        viewPagerAdapter.addFragment(new BetaflightCliHelperFragment(), getString(R.string.tab_cli_helper));

        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 1 keeps the neighbouring page alive, so with only two tabs neither page is
        // destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.color.tab_selector));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.indicator));

        tabLayout.setupWithViewPager(viewPager);

        // Selecting a tab moves the pager to the same index; unselecting or reselecting a tab
        // needs no action.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
