/*
 * News item with titulo, descripcion, resumen, imagen, url and fecha, all strings and read-only
 * once built. It is Serializable, so an instance can travel in an Intent or Bundle extra. The
 * no-argument constructor leaves every field null.
 */
package futbol.app.bo;

import java.io.Serializable;

public class Noticia implements Serializable {

	/**
	 * Fixed value so serialized forms stay readable while fields are unchanged; changing the
	 * fields without updating it can break reading older data.
	 */
	private static final long serialVersionUID = 1L;

	private String titulo;
	private String descripcion;
	private String resumen;
	private String imagen;
	private String url;
	private String fecha;

	// Constructor vacio para Gson
	public Noticia() {
	}

	public Noticia(String titulo, String descripcion, String resumen, String imagen, String url, String fecha) {
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.resumen = resumen;
		this.imagen = imagen;
		this.url = url;
		this.fecha = fecha;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getResumen() {
		return resumen;
	}

	public String getImagen() {
		return imagen;
	}

	public String getUrl() {
		return url;
	}

	public String getFecha() {
		return fecha;
	}
}
