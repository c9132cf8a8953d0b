/*
 * One chat message with a Long id, text, date string and Usuario sender; text and sender can be
 * set, while id and date are only read.
 */
package futbol.app.bo;

public class Chat {

	private Long idMensaje;
	private String mensaje;
	private String fecha;
	private Usuario usuario;

	public Long getIdMensaje() {
		return idMensaje;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getFecha() {
		return fecha;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
