/*
 * Renders the detail page of one sight. The constructor loads the sight for the id and language,
 * records it as the selected sight, switches to the sight page content and reads the stored
 * rating. `renderBody` adds `fav` and `rate` ids to the header buttons and marks the favourite. It
 * then passes the header to `buildSightHtml`, which fills placeholders with encoded sight fields,
 * buttons derived from the additional URLs, contact lists, a tours block and the user's rating.
 * Some placeholders are emptied when their data is missing, while others, such as opening hours,
 * price, QR code, tours and rating, are left in place.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.Rate;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.bajasomborgreenways.MyApplicationContext;
import hu.jalmetra.bajasomborgreenways.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class CPSight extends CPContent {
	
	/**
	 * Null when no sight matches. The body then contains only the header and end with an empty
	 * middle.
	 */
	private Sight sight;
	private Rate myRate;
	
	/**
	 * Set to true only when the first category is neither 400 nor 200.
	 */
	private boolean isSight = false;
	
	/**
	 * The `_OFF` values are class names in the template, and `renderBody` swaps in or removes
	 * them.
	 */
	public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public static final String KEDVENC_OFF = "kedvencek-gomb";
	public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public static final String ERTEKELES_OFF = "ertekeles-gomb";
	
	public CPSight(int contentId, String lang) {
		super(contentId, lang);
		
		sight = SightDAO.getInstance(context).selectByIdAndLang(contentId, lang);
		// The sight is recorded as selected even when it is null.
		MyApplicationContext.setSelectedSight(sight);
		
		if (sight != null) {
			List<Integer> categories = sight.getCategories();
			if (categories != null && !categories.isEmpty()) {
				int categoryId = categories.get(0);
				
				// Both branches load the page from `getSightPage`; they differ only in setting
				// `isSight`.
				if (categoryId == 400 || categoryId == 200) {
					setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
				} else {
					isSight = true;
					
					setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getSightPage(lang), lang));
				}
			}
		}
		
		// The rating is stored under "sight" and this content id. When it is null, the user rating
		// placeholders stay unfilled.
		myRate = MyPreferences.getRate(context, "sight", contentId);
	}

	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	/**
	 * Returns `html` with the sight's placeholders replaced, or "" when there is no sight.
	 */
	protected String buildSightHtml(String html)
	{
		if (sight==null)
			return "";
		
		SightCategory sightType = null;
		// The category name comes from index 1. A shorter list or a failed lookup leaves
		// `sightType` null, and the category placeholder becomes "".
		try {
			sightType = SightCategoryDAO.getInstance(context).selectById(sight.getCategories().get(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		html = html.replace("<!-- PH_TITLE_PH -->", htmlText(sight.getName()));
		html = html.replace("<!-- PH_LOCATION_PH -->", htmlText(sight.getCity()));
		html = html.replace("<!-- PH_CATEGORY_PH -->", sightType == null ? "" : htmlText(sightType.getName()));
		// The long description, opening hours, prices and contact are inserted without encoding,
		// so they keep their HTML.
		html = html.replace("<!-- PH_DESCRIPTION_PH -->", sight.getLongDescription() == null ? "" : sight.getLongDescription());

		// Opening hours appear only with a type 110 URL and non-empty hours. An empty link shows
		// just the field, and an empty label falls back to the URL.
		List<Url> urls = Url.getUrlsByType(sight.getAdditionalUrls(), 110);
		if (!urls.isEmpty()) {
			String link = urls.get(0).url;
			String label = Toolkit.isNullOrEmpty(urls.get(0).label)?link:urls.get(0).label;
			
			if (!TextUtils.isEmpty(sight.getOpeninHours())) {
				String dom = "<div class=\"field openhours breakable\">" + sight.getOpeninHours() + "</div>";
				html = html.replace("<!-- PH_FIELD_OPENHOURS_PH -->", Toolkit.isNullOrEmpty(link) ? dom : dom + "<div class=\"plain text action button openhours\"><a href=\"" +
					htmlText(link) + "\">" +
					htmlText(label) +
					"</a></div>");
			}
		}
		
		// Prices follow the same pattern with a type 100 URL.
		urls = Url.getUrlsByType(sight.getAdditionalUrls(), 100);
		if (!urls.isEmpty()) {
			String link = urls.get(0).url;
			String label = Toolkit.isNullOrEmpty(urls.get(0).label)?link:urls.get(0).label;
			
			if (!TextUtils.isEmpty(sight.getPrices())) {
				String dom = "<div class=\"field price breakable\">" + sight.getPrices() + "</div>";
				html = html.replace("<!-- PH_FIELD_PRICE_PH -->", Toolkit.isNullOrEmpty(link) ? dom : dom + "<div class=\"plain text action button price\"><a href=\"" +
					htmlText(link) + "\">" +
					htmlText(label) +
					"</a></div>");
			}
		}
		
		if (!TextUtils.isEmpty(sight.getContact()))
			html = html.replace("<!-- PH_FIELD_CONTACT_PH -->", "<div class=\"field contact\">" + sight.getContact() + "</div>");
		
		// A non-empty gallery gives a `show_gallery` link. Otherwise a map place id gives a map
		// link; without one the link is disabled with an empty `href`.
		List<?> images = sight.getImageGallery();
		boolean hasMap = !Toolkit.isNullOrEmpty(sight.getGoogleMapsPlaceId());
		html = html.replace(
				"<!-- PH_BUTTONS_IMAGES_PH -->",
				images == null || images.isEmpty() ? (
						hasMap ? "<a href=\"" + htmlText(sight.getGoogleMapsPlaceId()) + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>" : 
						"<a  class=\"disabled \"href=\"" + (hasMap ? htmlText(sight.getGoogleMapsPlaceId()) : "") + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>"
				) : "<a onClick=\"linkNative('show_gallery')\"><div class=\"icon\"></div><div class=\"label\"></div></a>");

		// The first URL of type 80 feeds both the web button and the web contact item.
		Url purl = null;
		for (Url url : sight.getAdditionalUrls()) {
			if (url.type==80) {
				purl=url;
				break;
			}
		}

		boolean hasWeb = purl!=null?true:false;
		
		html = html.replace(
				"<!-- PH_BUTTONS_WEB_PH -->",
				"<a " + (hasWeb?"":" class=\"disabled \"") + "href=\"" + (hasWeb?htmlText(purl.url):"") + "\"><div class=\"icon\"></div><div class=\"label\"></div></a>");
		
		html = html.replace(
				"<!-- PH_BUTTONS_DIRECTIONS_PH -->",
				"<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");
		
		// The city and address are joined with a space before encoding.
		html = html.replace("<!-- PH_CONTACT_ADDRESS_PH -->", htmlText(sight.getCity() + " " + sight.getAddress()));

		List<String> phonesList = sight.getPhones();
		
		// Each phone becomes a `tel:` list item, and an empty list clears the placeholder. Emails
		// below work the same way with `mailto:`.
		if (!phonesList.isEmpty()) {
			String domString = "";
			for (String phone : phonesList) {
				domString += "<li class=\"item phonenumber\"><div class=\"icon\"></div><div class=\"content\"><a href=\"tel:" + htmlText(phone) + "\">" + htmlText(phone) + "</a></div></li>";
			}
			
			html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", domString);
		} else
			html = html.replace("<!-- PH_CONTACT_PHONE_PH -->", "");
		
		List<String> emailsList = sight.getEmails();
		
		if (!emailsList.isEmpty()) {
			String domString = "";
			for (String email : emailsList) {
				domString += "<li class=\"item email\"><div class=\"icon\"></div><div class=\"content\"><a href=\"mailto:" + htmlText(email) + "\">" + htmlText(email) + "</a></div></li>";
			}
			
			html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", domString);
		} else
			html = html.replace("<!-- PH_CONTACT_EMAIL_PH -->", "");
		
		if (purl!=null) {
			html = html.replace("<!-- PH_CONTACT_WEB_PH -->",
				"<li class=\"item web\"><div class=\"icon\"></div><div class=\"content\"><a href=\""
					+ htmlText(purl.url) + "\">" + htmlText(TextUtils.isEmpty(purl.label)?purl.url:purl.label) +"</a></div></li>");
		} 
		
		// Collects every type 20 URL. Each one becomes an item linking to its URL with the same
		// fixed text.
		List<Url> facebookUrls = new ArrayList<>();
		for (Url u : sight.getAdditionalUrls()) {
			if (u.type == 20) {
				facebookUrls.add(u);
			}
		}
		
		if (!facebookUrls.isEmpty()) {
			String domString = "";
			for (Url u : facebookUrls) {
				domString += "<li class=\"item facebook\"><div class=\"icon\"></div><div class=\"content\"><a href=\""
						+ htmlText(u.url) + "\">www.facebook.com/MintaOldal</a></div></li>";
			}
			
			html = html.replace("<!-- PH_CONTACT_FACEBOOK_PH -->", domString);
		} else 
			html = html.replace("<!-- PH_CONTACT_FACEBOOK_PH -->", "");
		
		// QR-code rész
		if (sight.getHasQRCode()!=0) {
			// The QR block is added only when `getHasQRCode` is nonzero; otherwise the placeholder
			// remains.
			html = html.replace(
					"<!-- PH_BLOCK_QRCODE_PH -->",
					"<div class=\"qrcode simple text block\"><a onClick=\"linkQRCode('')\"><div class=\"icon\"></div><div class=\"content\"><div class=\"plain text action button\"></div></div></a></div>"
					);
		}
		
		// The tours block is added only when at least one tour is found for this sight.
		List<Tour> tours = TourDAO.getInstance(getContext()).selectAllBySight(sight.getId(), lang);
		
		if (tours != null && !tours.isEmpty())
			html = html.replace("<!-- PH_BLOCK_TOURS_PH -->", "<div class=\"related-tours simple text block\"><div class=\"icon\"></div><div class=\"content\"></div></div>");

		html = html.replace("<!-- PH_BUTTONS_ADD_RATING_PH -->", "<a onClick=\"linkNative('rate')\"><div class=\"rate basic text button\"><div class=\"label\"></div></div></a>");

		if (myRate != null) {
			html = html.replace("<!-- PH_RATINGS_USER_SCORE_PH -->", "" + myRate.getValue());
			html = html.replace("<!-- PH_RATINGS_USER_REVIEW_PH -->", htmlText(myRate.getDescription()));
		}

		return html;
	}
	
	/**
	 * Builds the body from the content start and end only when the start is non-empty; otherwise
	 * it sets an empty body.
	 */
	@Override
	protected void renderBody() {
		
		Content cont = getContent();
		String result = "";

		if (cont != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			String contentStart = getContent().getContent_start();

			// `replace` acts on every occurrence. For example, `class="kedvencek-gomb x"` becomes
			// `id="fav" class="kedvencek-gomb x"`.
			contentStart = contentStart.replace("class=\"" + KEDVENC_OFF,
					"id=\"fav\" class=\"" + KEDVENC_OFF);
			contentStart = contentStart.replace("class=\"" + ERTEKELES_OFF,
					"id=\"rate\" class=\"" + ERTEKELES_OFF);
			
			// Without a sight nothing is marked, and buildSightHtml gives "".
			if (sight != null && MyPreferences.containsFavourite(getContext(), 0, sight.getId())) {
				// This runs after the id insertion, so the element keeps `id="fav"` and gets
				// `KEDVENC_ON`.
				contentStart = contentStart.replace(KEDVENC_OFF, KEDVENC_ON);
			}
			
			// Either way every `ERTEKELES_OFF` is removed, leaving `id="rate"` on an element
			// without that class.
			if (sight != null && MyPreferences.isRatedPage(context, sight.getId()))
				contentStart = contentStart.replace(ERTEKELES_OFF, "");
			else
				contentStart = contentStart.replace(ERTEKELES_OFF, "");

			// Only the start passes through placeholder filling; the end is appended unchanged.
			result += buildSightHtml(contentStart);

			result += getContent().getContent_end();
		}
		setContentPart(Enums.PagePartName.ptnBody, result);
	}
}
