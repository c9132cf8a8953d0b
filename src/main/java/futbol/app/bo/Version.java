/*
 * Version check result: actualiza, forzar and mantenimiento default to 0, so their getters return
 * 0, not null, until something fills them; informacion and paquete are plain strings.
 */
package futbol.app.bo;

public class Version {

	private Integer actualiza = 0;
	private Integer forzar = 0;
	private Integer mantenimiento = 0;
	private String informacion;
	private String paquete;

	public Integer getActualiza() {
		return actualiza;
	}

	public Integer getForzar() {
		return forzar;
	}

	public Integer getMantenimiento() {
		return mantenimiento;
	}

	public String getInformacion() {
		return informacion;
	}

	public String getPaquete() {
		return paquete;
	}
}
