/* Stand-in for AdWhirl's AdWhirlManager (not served by any registry). There is no AdWhirl server:
 * the rations of a key come from the map below, which only a test or a run's own code fills. */
package com.adwhirl;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdWhirlManager {
	/** The configuration of each key: its rations in rollover order. */
	public static final Map<String, List<Ration>> rations = new ConcurrentHashMap<String, List<Ration>>();

	private final WeakReference<Context> contextReference;
	private final String keyAdWhirl;
	private List<Ration> rationList = new ArrayList<Ration>();
	private int current = -1;
	private int rollover = -1;

	public AdWhirlManager(WeakReference<Context> contextReference, String keyAdWhirl) {
		this.contextReference = contextReference;
		this.keyAdWhirl = keyAdWhirl;
	}

	public synchronized void fetchConfig() {
		List<Ration> config = rations.get(keyAdWhirl);
		rationList = config == null ? new ArrayList<Ration>() : new ArrayList<Ration>(config);
	}

	public Location getLocation() {
		Context context = contextReference.get();
		if (context == null) return null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) return l;
			}
		} catch (SecurityException e) {
			// no permission: no location
		}
		return null;
	}

	public synchronized List<Ration> getRationList() {
		return rationList;
	}

	/** The next ration in turn; rollover starts from it. */
	public synchronized Ration getRation() {
		if (rationList.isEmpty()) return null;
		current = (current + 1) % rationList.size();
		rollover = current;
		return rationList.get(current);
	}

	/** The ration after the last one given, or null when all were tried. */
	public synchronized Ration getRollover() {
		rollover++;
		return rollover < rationList.size() ? rationList.get(rollover) : null;
	}

	public synchronized void resetRollover() {
		rollover = current;
	}
}
