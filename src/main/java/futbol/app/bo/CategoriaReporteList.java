/*
 * Service reply wrapper: an ErrorWS status block plus the list of report categories.
 */
package futbol.app.bo;

import java.util.List;

public class CategoriaReporteList {

	private ErrorWS error;
	private List<CategoriaReporte> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<CategoriaReporte> getRespuesta() {
		return respuesta;
	}
}
