/*
 * Connected users list plus an Integer numInvitados count, both read-only.
 */
package futbol.app.bo;

import java.util.List;

public class UsuariosConectados {

	private List<Usuario> usuarios;
	private Integer numInvitados;

	public List<Usuario> getUsuarios() {
		return usuarios;
	}

	public Integer getNumInvitados() {
		return numInvitados;
	}
}
