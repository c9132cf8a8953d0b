// Stand-in de appcompat-v7 (ActionBarActivity): una FragmentActivity de support-v4
// cuya barra de acciones es la del framework.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
