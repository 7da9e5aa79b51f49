package hu.jalmetra.EContentViewer.Bean;

/**
 * Gallery image of a tour or a tour stop. The one value is read as url on tour pages and as path
 * on stop pages.
 */
public class ImageGallery {

	private String url;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return url;
	}
}
