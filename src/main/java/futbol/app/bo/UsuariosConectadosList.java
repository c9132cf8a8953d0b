/*
 * Service reply wrapper whose respuesta is a single UsuariosConectados object, not a list.
 */
package futbol.app.bo;

public class UsuariosConectadosList {

	private ErrorWS error;
	private UsuariosConectados respuesta;

	public ErrorWS getError() {
		return error;
	}

	public UsuariosConectados getRespuesta() {
		return respuesta;
	}
}
