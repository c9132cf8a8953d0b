/*
 * One hashtag of a tweet, kept as its text string.
 */
package futbol.app.bo;

public class TweetHashtag {

	private String text;

	public String getText() {
		return text;
	}
}
