/*
 * Porra entry made of fecha, idEquipo, idUsuario, two Integer scores res1 and res2, and a
 * password. Only res1 and res2 can be read back; the other fields have setters alone.
 */
package futbol.app.bo;

public class ResultadoPorra {

	private String fecha;
	private Integer idEquipo;
	private Integer idUsuario;
	private Integer res1;
	private Integer res2;
	private String password;

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setIdEquipo(Integer idEquipo) {
		this.idEquipo = idEquipo;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Integer getRes1() {
		return res1;
	}

	public void setRes1(Integer res1) {
		this.res1 = res1;
	}

	public Integer getRes2() {
		return res2;
	}

	public void setRes2(Integer res2) {
		this.res2 = res2;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
