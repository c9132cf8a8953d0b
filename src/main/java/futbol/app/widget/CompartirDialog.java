/*
 * Dialog with three buttons. The Twitter one shares the invitation text followed by the app link,
 * the Facebook one shares just the link, and the third closes. Each share button dismisses the
 * dialog first, then opens the system share chooser through Utils, using the Activity as context.
 */
package futbol.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import futbol.app.R;
import futbol.app.util.Utils;

// DIALOGO PARA INVITAR A LOS AMIGOS A LA APLICACION
public class CompartirDialog extends Dialog {

	private Activity activity;

	public CompartirDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_compartir);

		// Edits the window attributes in place so the dialog fills the screen width and its height
		// follows the layout.
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		findViewById(R.id.bt_dialog_compartir_twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Utils.shareWithTwitter(activity, activity.getString(R.string.compartir_invitacion)
						+ " " + activity.getString(R.string.compartir_url_app));
			}
		});

		findViewById(R.id.bt_dialog_compartir_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Utils.shareWithFacebook(activity, activity.getString(R.string.compartir_url_app));
			}
		});

		findViewById(R.id.bt_dialog_compartir_cerrar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
