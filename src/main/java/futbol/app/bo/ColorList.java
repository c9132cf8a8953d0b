/*
 * Service reply wrapper: ErrorWS status plus the list of available Color entries.
 */
package futbol.app.bo;

import java.util.List;

public class ColorList {

	private ErrorWS error;
	private List<Color> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Color> getRespuesta() {
		return respuesta;
	}
}
