/*
 * One porra match with Integer id1 and id2 beside the equipo1 and equipo2 names and a fecha
 * string, all read-only.
 */
package futbol.app.bo;

public class PartidoPorra {

	private Integer id1;
	private Integer id2;
	private String equipo1;
	private String equipo2;
	private String fecha;

	public Integer getId1() {
		return id1;
	}

	public Integer getId2() {
		return id2;
	}

	public String getEquipo1() {
		return equipo1;
	}

	public String getEquipo2() {
		return equipo2;
	}

	public String getFecha() {
		return fecha;
	}
}
