package hu.jalmetra.EContentViewer.Pages;

/**
 * The page a schematic map link leads to, shown as its template is.
 */
public class CPSchematicMapItem extends ContentPage {

	public CPSchematicMapItem(int contentId, String lang) {
		super(contentId, lang);
	}
}
