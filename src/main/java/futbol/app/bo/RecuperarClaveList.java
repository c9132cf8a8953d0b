/*
 * Service reply whose respuesta is an untyped Object; only the ErrorWS status is readable.
 */
package futbol.app.bo;

public class RecuperarClaveList {

	private ErrorWS error;
	private Object respuesta;

	public ErrorWS getError() {
		return error;
	}
}
