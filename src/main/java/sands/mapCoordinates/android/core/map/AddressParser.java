/*
 * Turns free text typed by the user into a location by trying a fixed, ordered list of regular
 * expressions. The formats are a decimal pair, decimal with hemisphere letters, degree-minute,
 * degree-minute-second, MGRS, UTM, what3words, GEOREF and full or short plus codes. The first
 * pattern that finds a match anywhere in the text wins. buildLocation then picks the conversion by
 * comparing the pattern string, so each literal is repeated in parse, buildLocation and the caller
 * AddressSearch, and all copies must change together. The result carries the winning pattern so
 * callers can tell which format matched. No match, or an IllegalArgumentException from any
 * converter, gives an empty pattern with GeoPoint.INVALID.
 */
package sands.mapCoordinates.android.core.map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sands.mapCoordinates.android.core.items.GeoPoint;
import sands.mapCoordinates.android.util.CoordinateParser;

public class AddressParser {
	// @formatter:off
	private static final String[] patterns = {
		"(-?[0-9]{1,3}(?>\\.[0-9]+)?)\\,\\s?(-?[0-9]{1,3}(?>\\.[0-9]+)?)",
		"([0-9]{1,3}(?>\\.[0-9]+)?)°?\\s?(?>N|S)\\,\\s?([0-9]{1,3}(?>\\.[0-9]+)?)°?\\s?(?>E|W)",
		"((?>N|S)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?|[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?\\s?(?>N|S)),?\\s?((?>E|W)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?|[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?\\s?(?>E|W))",
		"((?>N|S)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?|[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?\\s?(?>N|S)),?\\s?((?>E|W)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?|[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?\\s?(?>E|W))",
		"(([1-9]|[1-5][0-9]|60)(?![IO])[C-X](?![IO])[A-Z](?![IO])[A-V]([0-9]{2}){1,5})",
		"([0-9]{1,2})\\s?((?i)(?>N|S))\\s?([0-9]+\\.?[0-9]+)(?i)\\s?E?\\s?([0-9]+\\.?[0-9]+)\\s?(?i)N?",
		"([a-zA-Z]+\\.[a-zA-Z]+\\.[a-zA-Z]+)",
		"((?![IO])[A-Z](?!I)[A-M](?![IO])[A-Q](?![IO])[A-Q]((([0-5][0-9]{3}){2})|(([0-5][0-9]{2}){2})|(([0-5][0-9]){2})))",
		"([23456789C][23456789CFGHJMPQRV][23456789CFGHJMPQRVWX]{6}\\+[23456789CFGHJMPQRVWX]{2,3})",
		"([23456789CFGHJMPQRVWX]{4,6}\\+[23456789CFGHJMPQRVWX]{2,3})"
	};
	// @formatter:on

	static GeocodeResult parse(String text, final GeoPoint currentLocation) {
		// Whitespace is removed and letters upper-cased first, so every optional \s? and
		// lower-case range in the patterns only sees the stripped upper-case text; UTM components
		// keep single spaces, which part the easting from the northing.
		final String spacedText = text.trim().replaceAll("\\s+", " ").toUpperCase();
		// "48.85 N, 2.35 W" becomes "48.85N,2.35W" here; the decimal pair pattern fails because no
		// digit sits right before the comma, so the hemisphere pattern matches next.
		text = text.replaceAll("\\s", "").toUpperCase();
		try {
			for(String pattern : patterns) {
				// Only the UTM pattern sees the spaced text: in "33 N 500000 4649776" the space
				// keeps the greedy easting and northing groups from merging into one number.
				Matcher matcher = createMatcher(patterns[5].equals(pattern) ? spacedText : text, pattern);
				if(matcher.find()) {
					final String[] groups;
					// These code formats are handed to their parsers as one string taken from
					// group 1.
					if("(([1-9]|[1-5][0-9]|60)(?![IO])[C-X](?![IO])[A-Z](?![IO])[A-V]([0-9]{2}){1,5})".equals(pattern)
						|| "([a-zA-Z]+\\.[a-zA-Z]+\\.[a-zA-Z]+)".equals(pattern)
						|| "((?![IO])[A-Z](?!I)[A-M](?![IO])[A-Q](?![IO])[A-Q]((([0-5][0-9]{3}){2})|(([0-5][0-9]{2}){2})|(([0-5][0-9]){2})))".equals(pattern)
						|| "([23456789C][23456789CFGHJMPQRV][23456789CFGHJMPQRVWX]{6}\\+[23456789CFGHJMPQRVWX]{2,3})".equals(pattern)
						|| "([23456789CFGHJMPQRVWX]{4,6}\\+[23456789CFGHJMPQRVWX]{2,3})".equals(pattern)) {
						groups = new String[]{matcher.group(1)};
					} else if("([0-9]{1,2})\\s?((?i)(?>N|S))\\s?([0-9]+\\.?[0-9]+)(?i)\\s?E?\\s?([0-9]+\\.?[0-9]+)\\s?(?i)N?".equals(pattern)) {
						// UTM needs the zone, hemisphere, easting and northing as separate pieces.
						groups = new String[]{matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4)};
					} else {
						// The whole match goes last, for the hemisphere letters of the degrees pattern.
						groups = new String[]{matcher.group(1), matcher.group(2), matcher.group()};
					}
					// The catch sits outside the loop, so a converter throwing for one match ends
					// the search and skips every later pattern.
					final GeoPoint location = buildLocation(currentLocation, pattern, groups);
					return new GeocodeResult(pattern, location);
				}
			}
		} catch(IllegalArgumentException ignore) {    // isn't a coordinate or anything else known
		}
		// An empty pattern with an invalid point tells AddressSearch to fall back to a text
		// address lookup.
		return new GeocodeResult("", GeoPoint.INVALID);
	}

	public static Matcher createMatcher(String text, String pattern) {
		// The pattern is compiled anew on every call, so a parse may compile up to ten patterns.
		return Pattern.compile(pattern).matcher(text);
	}

	private static GeoPoint buildLocation(final GeoPoint currentLocation, final String pattern, final String... groups) {
		final GeoPoint location;
		if("(([1-9]|[1-5][0-9]|60)(?![IO])[C-X](?![IO])[A-Z](?![IO])[A-V]([0-9]{2}){1,5})".equals(pattern)) {   // mgrs
			location = CoordinateParser.parseMgrs(groups[0]);
		} else if("([0-9]{1,2})\\s?((?i)(?>N|S))\\s?([0-9]+\\.?[0-9]+)(?i)\\s?E?\\s?([0-9]+\\.?[0-9]+)\\s?(?i)N?".equals(pattern)) {
			location = CoordinateParser.parseUtmComponents(groups[0], groups[1], groups[2], groups[3]);
		} else if("([a-zA-Z]+\\.[a-zA-Z]+\\.[a-zA-Z]+)".equals(pattern)) {   // what3words
			location = CoordinateParser.parseWhatThreeWords(groups[0]);
		} else if("((?![IO])[A-Z](?!I)[A-M](?![IO])[A-Q](?![IO])[A-Q]((([0-5][0-9]{3}){2})|(([0-5][0-9]{2}){2})|(([0-5][0-9]){2})))".equals(pattern)) {   // georef
			location = CoordinateParser.parseGeoref(groups[0]);
		} else if("([23456789C][23456789CFGHJMPQRV][23456789CFGHJMPQRVWX]{6}\\+[23456789CFGHJMPQRVWX]{2,3})".equals(pattern)    // plus codes
			|| "([23456789CFGHJMPQRVWX]{4,6}\\+[23456789CFGHJMPQRVWX]{2,3})".equals(pattern)) {
			// currentLocation is passed only here, so plus codes are the one format whose result
			// can depend on where the map currently is.
			location = CoordinateParser.parsePlusCode(groups[0], currentLocation);
		} else {
			final String lat = groups[0];
			final String lng = groups[1];
			// NaN remains only if none of the branches below recognises the pattern.
			double latitude = Double.NaN;
			double longitude = Double.NaN;
			if("(-?[0-9]{1,3}(?>\\.[0-9]+)?)\\,\\s?(-?[0-9]{1,3}(?>\\.[0-9]+)?)".equals(pattern)
				|| "([0-9]{1,3}(?>\\.[0-9]+)?)°?\\s?(?>N|S)\\,\\s?([0-9]{1,3}(?>\\.[0-9]+)?)°?\\s?(?>E|W)".equals(pattern)) {
				// With "48.85N,2.35W" the groups are 48.85 and 2.35; the whole match holds W, so
				// longitude becomes -2.35 and latitude stays 48.85.
				latitude = Double.parseDouble(groups[0]);
				longitude = Double.parseDouble(groups[1]);
				// S and W are the negative hemispheres; the decimal pair carries its own signs.
				latitude = groups[2].contains("S") ? -latitude : latitude;
				longitude = groups[2].contains("W") ? -longitude : longitude;
			} else if("((?>N|S)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?|[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?\\s?(?>N|S)),?\\s?((?>E|W)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?|[0-9]{1,3}°\\s?[0-9]{1,2}(?>\\.[0-9]+)?['′]?\\s?(?>E|W))".equals(pattern)) {
				// "S33°52.5'" becomes "S33:52.5", then the minute marks are dropped and S turns
				// into a minus, giving "-33:52.5" for parseDegrees.
				final String latText = lat.replaceAll("[°]", ":").replaceAll("['′ N]", "").replace("S", "-");
				final String lngText = lng.replaceAll("[°]", ":").replaceAll("['′ E]", "").replace("W", "-");
				latitude = CoordinateParser.parseDegrees(latText);
				longitude = CoordinateParser.parseDegrees(lngText);
			} else if("((?>N|S)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?|[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?\\s?(?>N|S)),?\\s?((?>E|W)\\s?[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?|[0-9]{1,3}°\\s?[0-9]{1,2}['′]\\s?[0-9]{1,2}(?>\\.[0-9]+)?[\"″]?\\s?(?>E|W))".equals(pattern)) {
				// Degree and minute marks both become colons, so "48°51'24\"N" becomes "48:51:24"
				// once the seconds mark and N are removed.
				final String latText = lat.replaceAll("[°'′]", ":").replaceAll("[\"″ N]", "").replace("S", "-");
				final String lngText = lng.replaceAll("[°'′]", ":").replaceAll("[\"″ E]", "").replace("W", "-");
				latitude = CoordinateParser.parseDegrees(latText);
				longitude = CoordinateParser.parseDegrees(lngText);
			}
			location = new GeoPoint(latitude, longitude);
		}
		return location;
	}
}
