/*
 * Write-only report request with motivo_reporte text, an idCategoriaReporte, idUsuario and a Long
 * idMensaje of the same type as Chat.getIdMensaje. A Gson-style serializer would emit the
 * underscored field name as is.
 */
package futbol.app.bo;

public class Reporte {

	private String motivo_reporte;
	private Integer idCategoriaReporte;
	private Integer idUsuario;
	private Long idMensaje;

	public void setMotivo_reporte(String motivo_reporte) {
		this.motivo_reporte = motivo_reporte;
	}

	public void setIdCategoriaReporte(Integer idCategoriaReporte) {
		this.idCategoriaReporte = idCategoriaReporte;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdMensaje(Long idMensaje) {
		this.idMensaje = idMensaje;
	}
}
