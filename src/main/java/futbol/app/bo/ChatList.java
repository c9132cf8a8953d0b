/*
 * Service reply wrapper for chat messages: ErrorWS status plus the message list, which callers may
 * replace through setRespuesta.
 */
package futbol.app.bo;

import java.util.List;

public class ChatList {

	private ErrorWS error;
	private List<Chat> respuesta;

	public ErrorWS getError() {
		return error;
	}

	public List<Chat> getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(List<Chat> respuesta) {
		this.respuesta = respuesta;
	}
}
