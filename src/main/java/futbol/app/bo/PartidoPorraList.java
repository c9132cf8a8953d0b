/*
 * Service reply wrapper: ErrorWS status plus the list of PartidoPorra matches.
 */
package futbol.app.bo;

import java.util.List;

public class PartidoPorraList {

	private ErrorWS error;
	private List<PartidoPorra> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<PartidoPorra> getRespuesta() {
		return respuesta;
	}
}
