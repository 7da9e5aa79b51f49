package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Additional link of a sight or tour. type: 20 facebook, 80 web, 91 android app, 100 prices,
 * 110 opening hours.
 */
public class Url {

	public String url;

	public String label;

	public int type;

	/**
	 * The links of the given type, in list order; empty (never null) when there is none.
	 */
	public static List<Url> getUrlsByType(List<Url> urls, int type) {
		List<Url> result = new ArrayList<Url>();
		if (urls != null) {
			for (Url url : urls) {
				if (url.type == type) {
					result.add(url);
				}
			}
		}
		return result;
	}
}
