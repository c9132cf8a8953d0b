/*
 * Mutable event with equipoLocal, equipoVisitante and a java.util.Date fecha; getFecha returns the
 * stored Date object itself, so changing that object changes this event.
 */
package futbol.app.bo;

import java.util.Date;

public class Evento {

	private String equipoLocal;
	private String equipoVisitante;
	private Date fecha;

	public String getEquipoLocal() {
		return equipoLocal;
	}

	public void setEquipoLocal(String equipoLocal) {
		this.equipoLocal = equipoLocal;
	}

	public String getEquipoVisitante() {
		return equipoVisitante;
	}

	public void setEquipoVisitante(String equipoVisitante) {
		this.equipoVisitante = equipoVisitante;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
}
