/*
 * Read-only match result in which every field is a String, ids and scores included: id1, id2,
 * equipo1, equipo2, resultado1, resultado2, fecha, jornada, tv and estado. DirectoDialog joins the
 * two scores with a hyphen, so a null score prints as the text null.
 */
package futbol.app.bo;

public class Resultado {

	private String id1;
	private String id2;
	private String equipo1;
	private String equipo2;
	private String resultado1;
	private String resultado2;
	private String fecha;
	private String jornada;
	private String tv;
	private String estado;

	public String getId1() {
		return id1;
	}

	public String getId2() {
		return id2;
	}

	public String getEquipo1() {
		return equipo1;
	}

	public String getEquipo2() {
		return equipo2;
	}

	public String getResultado1() {
		return resultado1;
	}

	public String getResultado2() {
		return resultado2;
	}

	public String getFecha() {
		return fecha;
	}

	public String getJornada() {
		return jornada;
	}

	public String getTv() {
		return tv;
	}

	public String getEstado() {
		return estado;
	}
}
