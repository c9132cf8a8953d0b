/*
 * Shows the dialog for a push notification whose JSON payload arrives in the launching intent's
 * extras under "com.parse.Data". onCreate parses the payload with Gson as a Notificacion and
 * passes it to loadNotificacion, which inflates the general dialog layout and shows the alert
 * text. If that parse throws, the payload is parsed again as NotificacionDirecto and the activity
 * closes without showing anything.
 */
package futbol.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import futbol.app.bo.Notificacion;
import futbol.app.bo.NotificacionDirecto;

public class NotificactionAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mBundle = getIntent().getExtras();
		Log.i("Notificacion", "Notificacion");
		if (mBundle != null) {
			String mData = mBundle.getString("com.parse.Data");
			System.out.println("DATA : xxxxx : " + mData);
			// With no extras or an empty payload, no layout is set and the activity stays open.
			if (mData != null && !mData.equals("")) {
				Gson gson = new Gson();
				try {
					Notificacion notificacion = gson.fromJson(mData,Notificacion.class);
					loadNotificacion(notificacion);
				} catch (Exception e) {
					// If this second parse also throws, the exception is not caught here.
					NotificacionDirecto notificacionDirecto = gson.fromJson(mData, NotificacionDirecto.class);
					loadDirectoNotifiacion(notificacionDirecto);
				}
			}
		}
	}

	private void loadNotificacion(Notificacion notificacion) {
		
		if(notificacion!=null){
			if(notificacion.getAlert()!=null){
				setContentView(R.layout.dialog_push_general);	
			}	
		}		
		
		TextView tvMensaje = (TextView)findViewById(R.id.tv_mensaje);
		tvMensaje.setText(notificacion.getAlert());
		
		LinearLayout llCerrar = (LinearLayout)findViewById(R.id.ll_cerrar);
		// The close row hands off to onBackPressed, which by default finishes the activity.
		llCerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		
		
	}

	private void loadDirectoNotifiacion(NotificacionDirecto notificacionDirecto) {
		// Payloads of this kind show no content and close the activity at once.
		finish();
	}
}
