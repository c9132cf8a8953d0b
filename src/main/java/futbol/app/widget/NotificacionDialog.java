/*
 * Shows a notification's alert text in a dialog with no title bar that spans the screen width and
 * closes when its close area is tapped. The Notificacion passed to the constructor is read only in
 * onCreate.
 */
package futbol.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.Notificacion;

public class NotificacionDialog extends Dialog {

	private Notificacion notificacion;
	
	public NotificacionDialog(Context context, Notificacion notificacion) {
        super(context);
        this.notificacion = notificacion;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_push_general);
        
        // These change the window's existing attributes so the dialog fills the width while its
        // height follows the message.
        this.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        TextView tvMensaje = (TextView)findViewById(R.id.tv_mensaje);
        tvMensaje.setText(notificacion.getAlert());
        
        LinearLayout llCerrar = (LinearLayout)findViewById(R.id.ll_cerrar);
        llCerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        
	}
}
