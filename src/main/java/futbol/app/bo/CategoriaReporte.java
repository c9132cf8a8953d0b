/*
 * One report category as an Integer id and its label, read-only.
 */
package futbol.app.bo;

public class CategoriaReporte {

	private Integer id;
	private String categoria;

	public Integer getId() {
		return id;
	}

	public String getCategoria() {
		return categoria;
	}
}
