/*
 * Service reply wrapper: ErrorWS status plus a list of Usuario records.
 */
package futbol.app.bo;

import java.util.List;

public class RegistroDatosList {

	private ErrorWS error;
	private List<Usuario> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Usuario> getRespuesta() {
		return respuesta;
	}
}
