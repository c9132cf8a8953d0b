/*
 * Service reply with an untyped respuesta; only the ErrorWS status is exposed.
 */
package futbol.app.bo;

public class ReporteList {

	private ErrorWS error;
	private Object respuesta;

	public ErrorWS getError() {
		return error;
	}
}
