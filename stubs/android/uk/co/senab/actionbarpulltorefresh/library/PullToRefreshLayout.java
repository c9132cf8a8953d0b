// Stand-in de ActionBar-PullToRefresh (PullToRefreshLayout): arrastrar hacia abajo el contenido,
// estando arriba del todo, avisa al listener una vez hasta setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pendiente;
	private float yInicial;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * This only clears the flag so that a new pull can fire; the library also hides the header it
	 * shows in the action bar, which this stub never draws.
	 */
	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return arrastre(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return arrastre(ev) || pendiente;
	}

	private boolean arrastre(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yInicial = ev.getY();
			pendiente = listener != null && !refreshing && contenidoArriba();
			break;
		case MotionEvent.ACTION_MOVE:
			// The refresh starts as soon as the pull passes the touch slop, unlike the library,
			// which waits for a longer pull shown by its header progress bar.
			if (pendiente && ev.getY() - yInicial > touchSlop) {
				pendiente = false;
				refreshing = true;
				listener.onRefreshStarted(getChildAt(0));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pendiente = false;
			break;
		}
		return false;
	}

	private boolean contenidoArriba() {
		View contenido = getChildAt(0);
		if (contenido instanceof AbsListView) {
			AbsListView lista = (AbsListView) contenido;
			return lista.getFirstVisiblePosition() == 0 && (lista.getChildCount() == 0
					|| lista.getChildAt(0).getTop() >= lista.getPaddingTop());
		}
		return contenido != null && !contenido.canScrollVertically(-1);
	}
}
