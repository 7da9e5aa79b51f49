/*
 * Holds one rating as a plain bean with an id, a type text, a numeric value and a description.
 */
package hu.jalmetra.EContentViewer.Bean;

/**
 * The user's rating of a sight or tour (type "sight" or "tour").
 */
public class Rate {

	/**
	 * The id is a primitive int, so an unset id reads as 0.
	 */
	private int id;

	private String type;

	/**
	 * The value is a double, so a fractional rating such as 3.5 fits.
	 */
	private double value;

	private String description;

	public Rate() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
