/*
 * Write-only request carrying idEquipo and a cadena string, set through setters.
 */
package futbol.app.bo;

public class RecuperarClave {

	private Integer idEquipo;
	private String cadena;

	public void setIdEquipo(Integer idEquipo) {
		this.idEquipo = idEquipo;
	}

	public void setCadena(String cadena) {
		this.cadena = cadena;
	}
}
