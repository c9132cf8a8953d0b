package futbol.app.bo;

// Datos de la notificacion push (com.parse.Data)
public class Notificacion {

	private String alert;

	public String getAlert() {
		return alert;
	}
}
