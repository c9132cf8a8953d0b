/*
 * Lets a user report a chat message. On creation it fetches the report categories, fills a spinner
 * with their names, fades the spinner area in, and only then wires the send button. Sending needs
 * a non-empty description and builds a Reporte from the selected category, the reporting user and
 * the message id, which a second background task posts. Both tasks write the raw reply to the
 * shared obj field and store the parsed result in fields that onPostExecute reads on the main
 * thread. The dialog stays open until a report is accepted.
 */
package futbol.app.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import futbol.app.R;
import futbol.app.adapter.CategoriaReporteAdapter;
import futbol.app.bo.CategoriaReporte;
import futbol.app.bo.CategoriaReporteList;
import futbol.app.bo.Chat;
import futbol.app.bo.Reporte;
import futbol.app.bo.ReporteList;
import futbol.app.bo.Usuario;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportarDialog extends Dialog {

	/**
	 * Typed as Context because it is used only for strings, system services, toasts and progress
	 * dialogs.
	 */
	private Context activity;
	private ReporteList reporteList;
	/**
	 * The divider and spinner container are made visible and faded in only after the categories
	 * load.
	 */
	private LinearLayout llDivider;
	private LinearLayout llSpinnerContainer;
	private Spinner spMotivo;
	private EditText etDescripcion;
	private TextView tvEnviar;
	private Chat chatMensaje;
	private Usuario usuario;
	private JSONObject obj;
	private CategoriaReporteList categoriaReporteList;

	public ReportarDialog(Context activity, Chat chatMensaje, Usuario usuario) {
		super(activity);
		this.activity = activity;
		this.chatMensaje = chatMensaje;
		this.usuario = usuario;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reportar);

		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// The title includes the author's nick only when the message has a user with a nick.
		// Otherwise the layout's own title is kept.
		if (chatMensaje.getUsuario() != null && chatMensaje.getUsuario().getNick() != null) {
			TextView tvTitulo = (TextView) findViewById(R.id.tv_titulo);
			tvTitulo.setText(activity.getString(R.string.chat_reportar_a, chatMensaje.getUsuario().getNick()));
		}

		llDivider = (LinearLayout) findViewById(R.id.ll_divider);
		llSpinnerContainer = (LinearLayout) findViewById(R.id.ll_spinner_container);
		spMotivo = (Spinner) findViewById(R.id.sp_motivo);

		etDescripcion = (EditText) findViewById(R.id.et_descripcion);
		tvEnviar = (TextView) findViewById(R.id.tv_enviar);

		// Categories are requested on each onCreate. If loading fails, the send button never gets
		// a listener, so no report can be sent.
		new WSObtenerCategorias().execute();

	}

	/**
	 * Posts one report built by the send handler and parses the reply into reporteList.
	 */
	public class WSReportar extends AsyncTask<String, Integer, Void> {

		private WSController ws;
		private String url;
		private Reporte reporte;

		public WSReportar(Reporte reporte) {
			this.ws = new WSController();
			this.url = "http://backend.example/api/servicios/chat/enviaReporte";
			this.reporte = reporte;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSreporte", "REPORTE");
			obj = ws.postWS(ReportarDialog.this.activity, url, reporte);
			Gson gson = new Gson();
			if (obj != null) {
				reporteList = gson.fromJson(obj.toString(), ReporteList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Outcomes are checked in order. Code 0 closes the dialog. Otherwise a non-empty
			// description from the server is shown, and failing that a generic message. The dialog
			// stays open on failure so the user can try again.
			if (reporteList != null && reporteList.getError() != null
					&& reporteList.getError().getCodError().equals(0)) {
				// The keyboard is hidden using the description field's window token before
				// dismiss, while that window still exists.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etDescripcion.getWindowToken(), 0);
				dismiss();
				Toast.makeText(activity, R.string.chat_reporte_correcto, Toast.LENGTH_SHORT).show();
			} else if (reporteList != null && reporteList.getError() != null
					&& reporteList.getError().getDescripcion() != null
					&& !reporteList.getError().getDescripcion().equals("")) {
				Toast.makeText(activity, reporteList.getError().getDescripcion(), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, R.string.chat_reporte_no_correcto, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Loads the report categories behind a non-cancelable progress dialog that stays up from
	 * onPreExecute until onPostExecute.
	 */
	public class WSObtenerCategorias extends AsyncTask<String, Integer, Void> {

		private ProgressDialog dialog;
		private WSController ws;
		private String url;

		public WSObtenerCategorias() {
			this.ws = new WSController();
			this.url = "http://backend.example/api/servicios/chat/devuelveCategoriaReporte";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProgressDialog(ReportarDialog.this.activity, R.string.chat_obteniendo_categorias_,
					R.string.chat_obteniendo_categorias__, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Datos");
			obj = ws.getWS(activity, url);
			Gson gson = new Gson();
			if (obj != null) {
				categoriaReporteList = gson.fromJson(obj.toString(), CategoriaReporteList.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// The spinner, the send handler and the reveal animation are set up only when the
			// category reply parsed with error code 0.
			if (categoriaReporteList != null && categoriaReporteList.getError().getCodError().equals(0)) {

				// Names are copied in list order, so a spinner position points to the same entry
				// in categoriaList.
				List<String> nombreList = new ArrayList<String>();
				final List<CategoriaReporte> categoriaList = categoriaReporteList.getRespuesta();

				for (CategoriaReporte categoria : categoriaList) {
					nombreList.add(categoria.getCategoria());
				}

				CategoriaReporteAdapter adapter = new CategoriaReporteAdapter(activity,
						android.R.layout.simple_spinner_item, nombreList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spMotivo.setAdapter(adapter);
				// The listener does nothing, because the selection is read straight from the
				// spinner at send time.
				spMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				tvEnviar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!etDescripcion.getText().toString().equals("")) {
							Reporte reporte = new Reporte();
							String descripcion = "";
							if (etDescripcion != null) {
								descripcion = etDescripcion.getText().toString();
							}

							reporte.setMotivo_reporte(descripcion);

							// Spinner position maps directly to a list index. For example, picking
							// the third name gives position 2, which reads categoriaList.get(2).
							CategoriaReporte categoria = categoriaList.get(spMotivo.getSelectedItemPosition());

							reporte.setIdCategoriaReporte(categoria.getId());
							reporte.setIdUsuario(usuario.getId());
							reporte.setIdMensaje(chatMensaje.getIdMensaje());

							// A new task is created for each send, since an AsyncTask instance can
							// be executed only once.
							new WSReportar(reporte).execute();
						} else {
							Toast.makeText(activity, R.string.chat_reporte_no_descripcion, Toast.LENGTH_SHORT).show();
						}
					}
				});

				llDivider.setVisibility(View.VISIBLE);
				llSpinnerContainer.setVisibility(View.VISIBLE);

				// Both views fade together from fully transparent to opaque over 500 ms.
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(llDivider, "alpha", 0f, 1f),
						ObjectAnimator.ofFloat(llSpinnerContainer, "alpha", 0f, 1f));
				set.setDuration(500).start();

			} else {
				// On failure the spinner area stays as the layout defines it and sending stays
				// disabled.
				Toast.makeText(activity, R.string.chat_obteniendo_categorias_error, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
