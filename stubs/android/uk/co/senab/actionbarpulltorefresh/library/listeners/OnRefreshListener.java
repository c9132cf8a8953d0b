// Stand-in de ActionBar-PullToRefresh (OnRefreshListener): aviso de que empieza la recarga.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	void onRefreshStarted(View view);
}
