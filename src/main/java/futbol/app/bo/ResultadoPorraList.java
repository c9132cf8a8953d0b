/*
 * Service reply wrapper: ErrorWS status plus the list of ResultadoPorra entries.
 */
package futbol.app.bo;

import java.util.List;

public class ResultadoPorraList {

	private ErrorWS error;
	private List<ResultadoPorra> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<ResultadoPorra> getRespuesta() {
		return respuesta;
	}
}
