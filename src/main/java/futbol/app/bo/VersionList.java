/*
 * Service reply wrapper: ErrorWS status plus a list of Version entries.
 */
package futbol.app.bo;

import java.util.List;

public class VersionList {

	private ErrorWS error;
	private List<Version> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Version> getRespuesta() {
		return respuesta;
	}
}
