/*
 * Shows a two-page swipe container, with a chat page first and a connected-users page second, and
 * keeps one action-bar item's icon in step with the visible page. onCreate sends an analytics
 * screen view, onResume sets the right-arrow icon, and selecting a page switches between right and
 * left arrows. onDestroyView blanks the icon again. The adapter builds each child page once and
 * caches it in this fragment's fields, so later requests for a position return the same instance.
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

public class FragmentAficion extends FragmentBase {

	private View view = null;
	private FragmentActivity activity;
	
	private ViewPager vp;
	private ScreenSlidePagerAdapter adapter;
	
	private FragmentUsuariosConectados fragmentUsuario;
	private FragmentChat fragmentChat;

	public FragmentAficion newInstance() {
		FragmentAficion f = new FragmentAficion();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Primes the cached activity reference while the fragment is attached, so later calls to
		// getFragmentActivity return it without asking again.
		getFragmentActivity();
		// Get tracker.
		Tracker t = ((AnalyticsApp) getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Chat");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	@Override
	public void onResume() {
		// The icon is reset to the right arrow because a freshly resumed pager starts on the chat
		// page; any exception, such as a ClassCastException when the host is not a MainDrawer, is
		// printed and the icon is left as it was.
		try{
			MenuItem item = ((MainDrawer)getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
			if(item != null){
				item.setIcon(R.drawable.ico_flecha_right);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		try{
			// Blanks the icon so the arrow does not stay in the action bar after this screen's
			// view is gone.
			MenuItem item = ((MainDrawer)getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
			if(item != null){
				item.setIcon(R.drawable.icon_blank);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_aficion, container, false);
		
		vp = (ViewPager) view.findViewById(R.id.pager);
		// Uses the child fragment manager so both pages are nested fragments owned by this
		// fragment rather than by the activity.
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		vp.setAdapter(adapter);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				try {
					MenuItem item = ((MainDrawer) getFragmentActivity()).getActionBarMenu().findItem(R.id.action_noticias);
					if (item != null) {
						// Page 0 is the chat, so a right arrow points to the users page; any other
						// position shows a left arrow pointing back.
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
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}


        });
		

		return view;
	}

	/**
	 * Caches the activity lazily; if first called while detached, getActivity returns null,
	 * nothing is cached, and a later call tries again.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}

	public ViewPager getVp() {
		return vp;
	}

	public ScreenSlidePagerAdapter getAdapter() {
		return adapter;
	}

	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	    public ScreenSlidePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	    	Fragment fragment = null;
	    	// Any position other than 0 gets the users page, which is safe here only because
	    	// getCount limits positions to 0 and 1.
	    	if (position == 0) {
				if(fragmentChat == null){
					fragmentChat = new FragmentChat().newInstance();
				}
				fragment = fragmentChat;
			}else{
				if(fragmentUsuario == null){
					fragmentUsuario = new FragmentUsuariosConectados().newInstance();
				}
				fragment = fragmentUsuario;
			}
	        
	        return fragment;
	    }
	
	    @Override
	    public int getCount() {
	        return 2;
	    }
	    
	    @Override
	    public float getPageWidth(int position) {
			float res = 1.0f;

	    	// The second page takes 90% of the pager width, so part of a neighbouring page stays
	    	// in view beside it.
	    	if(position == 1){
	    		res = 0.90f;
	    	}
	        return (res);
	    }
	    
	    @Override
		public Parcelable saveState() {
			// Pager state is not saved
			return null;
		}
	}
}
