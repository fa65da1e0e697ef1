/*
 * Holds one resort's id, display name, country and region codes, plus an enabled flag that starts
 * false and is set afterwards. Instances are serializable so they can be handed between
 * activities. They sort by name with a locale-aware collator and look up their flag drawable from
 * the country code.
 */
package info.dalsaza.android.skimate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Collator;

class Resort implements Serializable, Comparable<Resort> {
	
	static final long serialVersionUID = 1L;
	
	private String id, name, countryCode, regionCode;
	
	private boolean enabled;
		
	public Resort(String id, String name, String countryCode, String regionCode) {
		
		enabled = false;
		
		this.id = id;
		this.name = name;
		this.countryCode = countryCode;
		this.regionCode = regionCode;
	}
	
	public String getID() {
		
		return id;
	}
	
	public String getName() {
		
		return name;
	}
	
	public String getCountryCode() {
		
		return countryCode;
	}
	
	public String getRegionCode() {
		
		return regionCode;
	}

	/**
	 * Builds the resource name from the lowercased country code, so "DE" looks up drawable
	 * flag_de; getIdentifier returns 0 when no such drawable exists.
	 */
	public Drawable getFlagIcon(Context context) {
		
		Drawable icon;
		
		Resources resources = context.getResources();
		
		// Unknown countries get a transparent placeholder instead of a flag
		int id = resources.getIdentifier("flag_" + countryCode.toLowerCase(), "drawable", context.getPackageName());
		if (id == 0)
			icon = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		else
			icon = resources.getDrawable(id);

		return icon;
	}

	public void setEnabled(boolean enabled) {
		
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		
		return enabled;
	}
	
	public String toString() {
		
		return id;
	}
	
	@Override
	public int compareTo(Resort resort) throws ClassCastException {
		
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		
		return collator.compare(name, resort.getName());
    }
	
	/**
	 * Both hooks delegate to default serialization, so every instance field, enabled included, is
	 * written and restored unchanged.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		
		outputStream.defaultWriteObject();
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		
		inputStream.defaultReadObject();
	}
}
