package futbol.app.bo;

// Notificacion push de un partido en directo
public class NotificacionDirecto extends Notificacion {

	private Resultado directo;

	public Resultado getDirecto() {
		return directo;
	}
}
