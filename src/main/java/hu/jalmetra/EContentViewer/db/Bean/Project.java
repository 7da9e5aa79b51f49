/*
 * Holds one project's settings as a mutable record: an id, language codes, a name, a set of int
 * page numbers, three long publish values, int values for the collect_* settings, sharing and
 * weight, a version and a timezone string. Objects are built either empty and filled through the
 * setters, or in one step through the 24-argument constructor. The clone override rebuilds a copy
 * through that same constructor, so a new field must be added to the field list, the constructor,
 * its assignments and the clone call together, or copies will silently lose it. All fields are
 * primitives or Strings, so a clone shares no mutable state with its source.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Project extends BeanBase {

	private int id;

	private String lang;

	private String name;

	private int framework;

	private int start_page;

	/**
	 * publish_date and prev_publish_date are separate longs; this class never compares them or
	 * derives one from the other, so callers must set both themselves.
	 */
	private long publish_date;

	private long prev_publish_date;

	private int favorite_page;

	private int event_page;
	
	private int event_list_page;
	
	private int event_list_item_page;

	private int search_page;
	
	private int help_page;

	private String default_lang;

	private int version;

	/**
	 * collect_gps, collect_audio, collect_events and collect_rss are plain ints, not booleans, and
	 * this class puts no range on their values.
	 */
	private int collect_gps;

	private int collect_audio;
	
	private String default_timezone;

	private int calendar_page;
	
	private int collect_events;
	
	private int collect_rss;
	
	private int weight;
	
	private long media_publish_date;
	
	private int can_share;

	/**
	 * Leaves every int and long field at 0 and every String at null until a setter assigns it.
	 */
	public Project() {
		super();
	}

	/**
	 * 
	 * @param id
	 * @param lang
	 * @param name
	 * @param framework
	 * @param start_page
	 * @param publish_date
	 * @param prev_publish_date
	 * @param favorite_page
	 * @param event_page
	 * @param eventListPage
	 * @param event_list_item_page
	 * @param search_page
	 * @param help_page
	 * @param default_lang
	 * @param version
	 * @param collect_gps
	 * @param collect_audio
	 * @param default_timezone
	 * @param calendar_page
	 * @param collect_events
	 * @param collect_rss
	 * @param weight
	 * @param media_publish_date
	 * @param can_share
	 */
	public Project(int id, String lang, String name, int framework,
			int start_page, long publish_date, long prev_publish_date,
			int favorite_page, int event_page, int eventListPage,
			int event_list_item_page, int search_page, int help_page,
			String default_lang, int version, int collect_gps,
			int collect_audio, String default_timezone, int calendar_page,
			int collect_events, int collect_rss, int weight,
			long media_publish_date, int can_share) {
		// Arguments are positional and many share the int type, so a swapped pair still compiles;
		// the clone call relies on this exact order, with eventListPage landing in
		// event_list_page.
		this.id = id;
		this.lang = lang;
		this.name = name;
		this.framework = framework;
		this.start_page = start_page;
		this.publish_date = publish_date;
		this.prev_publish_date = prev_publish_date;
		this.favorite_page = favorite_page;
		this.event_page = event_page;
		this.event_list_page = eventListPage;
		this.event_list_item_page = event_list_item_page;
		this.search_page = search_page;
		this.help_page = help_page;
		this.default_lang = default_lang;
		this.version = version;
		this.collect_gps = collect_gps;
		this.collect_audio = collect_audio;
		this.default_timezone = default_timezone;
		this.calendar_page = calendar_page;
		this.collect_events = collect_events;
		this.collect_rss = collect_rss;
		this.weight = weight;
		this.media_publish_date = media_publish_date;
		this.can_share = can_share;
	}
	/**
	 * Builds the copy with the constructor rather than super.clone, so it does not depend on
	 * Cloneable and this body never throws CloneNotSupportedException; being protected, it can be
	 * called only from this package or from subclasses.
	 */
	@Override
	protected Project clone() throws CloneNotSupportedException {
		return new Project(this.id, this.lang, this.name, this.framework, 
		this.start_page, this.publish_date, this.prev_publish_date, this.favorite_page,
		this.event_page, this.event_list_page, this.event_list_item_page, this.search_page,
		this.help_page, this.default_lang, this.version, this.collect_gps,
		this.collect_audio, this.default_timezone, this.calendar_page, this.collect_events,
		this.collect_rss, this.weight, this.media_publish_date, this.can_share);
	}

	public int getCalendar_page() {
		return calendar_page;
	}

	/**
	 * Unlike the underscored accessors around it, this getter and setCanShare use camel case, so
	 * callers must use exactly this spelling.
	 */
	public int getCanShare() {
		return can_share;
	}

	public int getCollect_audio() {
		return collect_audio;
	}

	public int getCollect_events() {
		return collect_events;
	}

	public int getCollect_gps() {
		return collect_gps;
	}

	public int getCollect_rss() {
		return collect_rss;
	}

	public String getDefault_lang() {
		return default_lang;
	}

	public String getDefault_timezone() {
		return default_timezone;
	}

	public int getEvent_list_item_page() {
		return event_list_item_page;
	}

	public int getEvent_list_page() {
		return event_list_page;
	}

	public int getEvent_page() {
		return event_page;
	}

	public int getFavorite_page() {
		return favorite_page;
	}

	public int getFramework() {
		return framework;
	}

	public int getHelp_page() {
		return help_page;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public long getMedia_publish_date() {
		return media_publish_date;
	}

	public String getName() {
		return name;
	}

	/**
	 * The capital P in Prev_Publish makes this name and its setter differ in case from
	 * getPublish_date and setPublish_date.
	 */
	public long getPrev_Publish_date() {
		return prev_publish_date;
	}

	public long getPublish_date() {
		return publish_date;
	}

	public int getSearch_page() {
		return search_page;
	}

	public int getStart_page() {
		return start_page;
	}

	public int getVersion() {
		return version;
	}

	public int getWeight() {
		return weight;
	}

	public void setCalendar_page(int calendar_page) {
		this.calendar_page = calendar_page;
	}

	public void setCanShare(int can_share) {
		this.can_share = can_share;
	}

	public void setCollect_audio(int collect_audio) {
		this.collect_audio = collect_audio;
	}

	public void setCollect_events(int collect_events) {
		this.collect_events = collect_events;
	}

	public void setCollect_gps(int collect_gps) {
		this.collect_gps = collect_gps;
	}

	public void setCollect_rss(int collect_rss) {
		this.collect_rss = collect_rss;
	}

	public void setDefault_lang(String default_lang) {
		this.default_lang = default_lang;
	}

	public void setDefault_timezone(String default_timezone) {
		this.default_timezone = default_timezone;
	}

	public void setEvent_list_item_page(int event_list_item_page) {
		this.event_list_item_page = event_list_item_page;
	}

	/**
	 * The parameter name differs from the field it sets; the value goes to event_list_page and is
	 * read back by getEvent_list_page.
	 */
	public void setEvent_list_page(int eventListPage) {
		this.event_list_page = eventListPage;
	}

	public void setEvent_page(int event_page) {
		this.event_page = event_page;
	}

	public void setFavorite_page(int favorite_page) {
		this.favorite_page = favorite_page;
	}

	public void setFramework(int framework) {
		this.framework = framework;
	}

	public void setHelp_page(int help_page) {
		this.help_page = help_page;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMedia_publish_date(long media_publish_date) {
		this.media_publish_date = media_publish_date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrev_Publish_date(long prev_publish_date) {
		this.prev_publish_date = prev_publish_date;
	}

	public void setPublish_date(long publish_date) {
		this.publish_date = publish_date;
	}

	public void setSearch_page(int search_page) {
		this.search_page = search_page;
	}

	public void setStart_page(int start_page) {
		this.start_page = start_page;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
