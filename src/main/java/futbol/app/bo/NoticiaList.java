/*
 * Service reply wrapper: ErrorWS status plus the list of Noticia items.
 */
package futbol.app.bo;

import java.util.List;

public class NoticiaList {

	private ErrorWS error;
	private List<Noticia> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Noticia> getRespuesta() {
		return respuesta;
	}
}
