/*
 * Shows a tweet's text with a share button and a close button. Sharing dismisses the dialog and
 * passes the same text to Utils.shareWithTwitter with the Activity as context, which opens the
 * system share chooser. The Tweet is read only in onCreate, so it must be non-null when the dialog
 * is shown.
 */
package futbol.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.Tweet;
import futbol.app.util.Utils;

public class NoticiaDialog extends Dialog {

	private Activity activity;
	private Tweet tweet;

	public NoticiaDialog(Activity activity, Tweet tweet) {
		super(activity);
		this.activity = activity;
		this.tweet = tweet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, since requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_noticia);

		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		TextView tvTexto = (TextView) findViewById(R.id.tv_dialog_noticia_texto);
		tvTexto.setText(tweet.getText());

		findViewById(R.id.bt_dialog_noticia_compartir).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Utils.shareWithTwitter(activity, tweet.getText());
			}
		});

		findViewById(R.id.bt_dialog_noticia_cerrar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
