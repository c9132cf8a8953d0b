/*
 * One ranking entry: a nick with its Integer posicion and puntos, all read-only.
 */
package futbol.app.bo;

public class Posicion {

	private String nick;
	private Integer posicion;
	private Integer puntos;

	public String getNick() {
		return nick;
	}

	public Integer getPosicion() {
		return posicion;
	}

	public Integer getPuntos() {
		return puntos;
	}
}
