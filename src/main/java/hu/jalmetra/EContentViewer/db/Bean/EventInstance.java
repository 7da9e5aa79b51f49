package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One occurrence of an event (table event_instance): start and end in epoch ms. eventId holds a
 * number as a String, "0" when the instance has no event.
 */
public class EventInstance extends BeanBase {

	private int eventInstanceId;

	private String eventId;

	private String lang;

	private long start;

	private long end;

	public EventInstance() {
		super();
	}

	public int getEventInstanceId() {
		return eventInstanceId;
	}

	public void setEventInstanceId(int eventInstanceId) {
		this.eventInstanceId = eventInstanceId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}
}
