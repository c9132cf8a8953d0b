/*
 * Request body pairing idUsuario with idColor; write-only, with setters and no getters.
 */
package futbol.app.bo;

public class CambiarColor {

	private Integer idUsuario;
	private Integer idColor;

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdColor(Integer idColor) {
		this.idColor = idColor;
	}
}
