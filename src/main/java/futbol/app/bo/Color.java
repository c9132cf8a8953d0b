/*
 * A color choice by Integer id, with text and background colors kept as strings.
 */
package futbol.app.bo;

public class Color {

	private Integer id;
	private String colorTexto;
	private String colorFondo;

	public Integer getId() {
		return id;
	}

	public String getColorTexto() {
		return colorTexto;
	}

	public String getColorFondo() {
		return colorFondo;
	}
}
