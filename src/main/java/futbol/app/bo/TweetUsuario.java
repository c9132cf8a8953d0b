/*
 * Author of a tweet, reduced to its name string.
 */
package futbol.app.bo;

public class TweetUsuario {

	private String name;

	public String getName() {
		return name;
	}
}
