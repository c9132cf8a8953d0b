/*
 * Asks for an email and posts a password-recovery request for the configured team on a background
 * task, then reports the result with a toast. An empty field only shows a warning. Otherwise the
 * dialog closes first and the click handler builds the request object in a field. The task reads
 * that field, parses the reply into another field and checks it on the main thread.
 */
package futbol.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import futbol.app.R;
import futbol.app.bo.RecuperarClave;
import futbol.app.bo.RecuperarClaveList;
import futbol.app.constante.Stylo;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;

import org.json.JSONObject;

public class RecordarClaveDialog extends Dialog {

	/**
	 * Holds the raw JSON reply from the last request, or null when the call returned nothing.
	 */
	private JSONObject obj;
	private RecuperarClave recuperarClave;
	private RecuperarClaveList recuperarClaveList;
	private Activity activity;

	public RecordarClaveDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recordar_clave);

		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		final EditText etCorreo = (EditText) findViewById(R.id.et_email);

		findViewById(R.id.tv_enviar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the task runs, so the progress dialog and toasts
				// are shown on the activity given to the constructor rather than on this dialog.
				if (!etCorreo.getText().toString().equals("")) {
					dismiss();
					recuperarClave = new RecuperarClave();
					recuperarClave.setIdEquipo(Stylo.ID_EQUIPO);
					recuperarClave.setCadena(etCorreo.getText().toString());

					new WSRecuperarClave().execute();
				} else {
					Toast.makeText(RecordarClaveDialog.this.activity, R.string.login_recuperar_vacio_dialog,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Runs one recovery request. The params passed to execute are ignored, because the request
	 * comes from the outer recuperarClave field.
	 */
	public class WSRecuperarClave extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url;
		private ProgressDialog dialog;

		public WSRecuperarClave() {
			ws = new WSController();
			url = "http://backend.example/api/servicios/usuario/olvidoPassword";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(RecordarClaveDialog.this.activity, R.string.login_recuperando_clave_,
					R.string.login_recuperando_clave__, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Datos");
			obj = ws.postWS(RecordarClaveDialog.this.activity, url, recuperarClave);
			Gson gson = new Gson();
			// A null reply skips parsing and leaves recuperarClaveList as it was, so a first
			// failed call ends in the error toast.
			if (obj != null) {
				recuperarClaveList = gson.fromJson(obj.toString(), RecuperarClaveList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Success needs a parsed reply whose error code equals 0. A missing reply or any other
			// code shows the generic error toast.
			if (recuperarClaveList != null && recuperarClaveList.getError().getCodError().equals(0)) {
				Toast.makeText(RecordarClaveDialog.this.activity, R.string.login_recuperar_correcto,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RecordarClaveDialog.this.activity, R.string.login_recuperar_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
