/*
 * Service reply wrapper: ErrorWS status plus the list of Radio entries.
 */
package futbol.app.bo;

import java.util.List;

public class RadioList {

	private ErrorWS error;
	private List<Radio> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Radio> getRespuesta() {
		return respuesta;
	}
}
