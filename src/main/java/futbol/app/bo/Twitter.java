package futbol.app.bo;

import java.util.ArrayList;

// Timeline de tweets (array JSON), del mas nuevo al mas antiguo
public class Twitter extends ArrayList<Tweet> {
}
