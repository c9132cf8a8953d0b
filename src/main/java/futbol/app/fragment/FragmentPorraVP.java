/*
 * Hosts a two-page swipe screen: the first page is FragmentPorra and the second is
 * FragmentInstruccionesPorra, both built by a nested state pager adapter on the child fragment
 * manager. Besides logging a "Porra" screen view, the fragment uses the action_noticias item of
 * the MainDrawer action bar as a direction hint. It shows a right arrow on the first page, a left
 * arrow on the second, and a blank icon once the view is torn down. getFragmentActivity caches the
 * activity from onCreate onward, so later callbacks reuse the same reference.
 */
package futbol.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;

public class FragmentPorraVP extends FragmentBase {

    private FragmentActivity activity;
    private ViewPager vp;
    private View view = null;

    public FragmentPorraVP() {
    }

    /**
     * Builds a separate instance with no arguments; the receiver is not touched, so any throwaway
     * instance can call it.
     */
    public FragmentPorraVP newInstance() {
        FragmentPorraVP f = new FragmentPorraVP();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentActivity();
        // Assumes the application object is an AnalyticsApp; the cast throws otherwise.
        Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Porra");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        // A non-MainDrawer activity or a menu not yet built raises an exception here, which is
        // logged and ignored so resuming does not crash.
        try {
            MenuItem item = ((MainDrawer) getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
            if (item != null) {
                item.setIcon(R.drawable.ico_flecha_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        try {
            // Blanks the shared menu item so screens that reuse the action bar later do not show
            // the arrow.
            MenuItem item = ((MainDrawer) getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
            if (item != null) {
                item.setIcon(R.drawable.icon_blank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_porra_vp, container, false);
        vp = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                try {
                    MenuItem item = ((MainDrawer) getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
                    if (item != null) {
                        // With only two pages, any position other than 0 is the instructions page
                        // and gets the left arrow.
                        if (position == 0) {
                            item.setIcon(R.drawable.ico_flecha_right);
                        } else {
                            item.setIcon(R.drawable.ico_flecha_left);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    public FragmentActivity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment res = null;
            if (position == 0) {
                res = new FragmentPorra().newInstance();
            } else {
                res = new FragmentInstruccionesPorra().newInstance();
            }
            return res;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no saved page state, so after recreation the pages
            // are built again through getItem.
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            float res = 1f;
            // Page 1 takes 90% of the pager width, which leaves the remaining tenth to the
            // neighbouring first page.
            if (position == 1) {
                res = 0.9f;
            }
            return res;
        }

    }

    public ViewPager getVp() {
        return vp;
    }

}
