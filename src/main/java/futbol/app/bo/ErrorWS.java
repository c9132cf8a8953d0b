package futbol.app.bo;

// Objeto error de la respuesta de los servicios: codError 0 = correcto
public class ErrorWS {

	private Integer codError;
	private String descripcion;

	public Integer getCodError() {
		return codError;
	}

	public String getDescripcion() {
		return descripcion;
	}
}
