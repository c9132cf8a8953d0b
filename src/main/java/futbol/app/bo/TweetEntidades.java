/*
 * Entities block of a tweet, holding just its hashtag list.
 */
package futbol.app.bo;

import java.util.List;

public class TweetEntidades {

	private List<TweetHashtag> hashtags;

	public List<TweetHashtag> getHashtags() {
		return hashtags;
	}
}
