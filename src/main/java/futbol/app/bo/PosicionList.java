/*
 * Service reply wrapper: ErrorWS status plus the ranking list of Posicion.
 */
package futbol.app.bo;

import java.util.List;

public class PosicionList {

	private ErrorWS error;
	private List<Posicion> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Posicion> getRespuesta() {
		return respuesta;
	}
}
