/*
 * Support-library fragment that shows a static instructions screen by inflating one fixed layout,
 * caching its host activity when created.
 */
package futbol.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import futbol.app.R;

public class FragmentInstruccionesPorra extends Fragment {

	private FragmentActivity activity;
	private View view = null;
	
	/**
	 * Returns a fresh fragment with no arguments bundle; as an instance method, callers need an
	 * existing instance to reach it.
	 */
	public FragmentInstruccionesPorra newInstance() {
		FragmentInstruccionesPorra f = new FragmentInstruccionesPorra();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentActivity();

	}
	
	/**
	 * Caches getActivity() once it is non-null, so later calls keep returning that same activity.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_intrucciones_porra, container, false);
		
		return view;
	}

}
