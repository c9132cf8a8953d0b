/*
 * Shows a live-match push notification: the alert text, both team names and the score from the
 * NotificacionDirecto given at construction, plus one button to close. The notification and its
 * Resultado are only read in onCreate, so both must be non-null by the time the dialog is shown.
 */
package futbol.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.NotificacionDirecto;
import futbol.app.bo.Resultado;

public class DirectoDialog extends Dialog {

	private NotificacionDirecto notificacion;

	public DirectoDialog(Context context, NotificacionDirecto notificacion) {
		super(context);
		this.notificacion = notificacion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_directo);

		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		Resultado directo = notificacion.getDirecto();

		TextView tvMensaje = (TextView) findViewById(R.id.tv_dialog_directo_mensaje);
		tvMensaje.setText(notificacion.getAlert());

		TextView tvEquipo1 = (TextView) findViewById(R.id.tv_dialog_directo_equipo1);
		tvEquipo1.setText(directo.getEquipo1());

		TextView tvResultado = (TextView) findViewById(R.id.tv_dialog_directo_resultado);
		// Example: resultado1 "2" and resultado2 "1" show as 2 - 1, and a null score shows as
		// null.
		tvResultado.setText(directo.getResultado1() + " - " + directo.getResultado2());

		TextView tvEquipo2 = (TextView) findViewById(R.id.tv_dialog_directo_equipo2);
		tvEquipo2.setText(directo.getEquipo2());

		findViewById(R.id.bt_dialog_directo_cerrar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
