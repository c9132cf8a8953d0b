/*
 * Read-only tweet: Long id, text, created_at string, a TweetUsuario author and TweetEntidades
 * holding hashtags, named after the Twitter API's JSON keys.
 */
package futbol.app.bo;

public class Tweet {

	private Long id;
	private String text;
	private String created_at;
	private TweetUsuario user;
	private TweetEntidades entities;

	public Long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public TweetUsuario getUser() {
		return user;
	}

	public TweetEntidades getEntities() {
		return entities;
	}
}
