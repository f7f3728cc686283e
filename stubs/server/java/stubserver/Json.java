/*
 * Turns JSON text into maps, lists, numbers, booleans and null, and writes such values back as
 * JSON text. Parsing moves one cursor through the text. value() looks at the next character and
 * recurses into objects and arrays. parse() then requires that only whitespace is left. Writing
 * recurses over maps and collections and writes any other object as a quoted string.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer. Objects read as LinkedHashMap, arrays as ArrayList, integers as
 * Long and other numbers as Double. Doubles with an integral value are written without ".0".
 */
final class Json {
	private final String _s;
	private int _i;

	private Json(String s) {
		_s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		if (p.more())
			throw p.error();
		return v;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) {
			b.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			// An integral double below 1e15 is written as a long, so 3.0 gives "3", while 2.5
			// gives "2.5" and 1e20 gives "1.0E20".
			b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
		} else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				b.append(sep);
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			// When no entry was written, sep is still "{", so the empty object "{}" is appended
			// whole.
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof Collection) {
			String sep = "[";
			for (Object o : (Collection<Object>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}

	/**
	 * Every token check calls this, so whitespace is skipped before each token as a side effect.
	 */
	private boolean more() {
		while (_i < _s.length() && Character.isWhitespace(_s.charAt(_i)))
			_i++;
		return _i < _s.length();
	}

	private boolean skip(char c) {
		if (more() && _s.charAt(_i) == c) {
			_i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!skip(c))
			throw error();
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + _i);
	}

	private Object value() {
		if (!more())
			throw error();
		if (skip('{')) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (skip('}'))
				return m;
			do {
				String k = string();
				expect(':');
				m.put(k, value());
			} while (skip(','));
			expect('}');
			return m;
		}
		if (skip('[')) {
			List<Object> l = new ArrayList<>();
			if (skip(']'))
				return l;
			do
				l.add(value());
			while (skip(','));
			expect(']');
			return l;
		}
		if (_s.charAt(_i) == '"')
			return string();
		// Literals match by prefix only, so "nullx" reads null and leaves "x" for the caller,
		// which then fails.
		for (String w : new String[] { "true", "false", "null" }) {
			if (_s.startsWith(w, _i)) {
				_i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int st = _i;
		// The scan is loose. Double.valueOf rejects bad forms such as "1-2" with
		// NumberFormatException.
		while (_i < _s.length() && "+-0123456789.eE".indexOf(_s.charAt(_i)) >= 0)
			_i++;
		String n = _s.substring(st, _i);
		if (n.isEmpty())
			throw error();
		// Up to 18 digits always fits a long: "-42" gives Long -42, while "1.5", "1e3", "+5" and
		// 19-digit values give Double.
		return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (_i < _s.length()) {
			char c = _s.charAt(_i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = _s.charAt(_i++);
			switch (c) {
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			// The next four characters are read as one hex char code.
			case 'u': b.append((char) Integer.parseInt(_s.substring(_i, _i + 4), 16)); _i += 4; break;
			default: b.append(c);
			}
		}
		// Reached when the text ends before the closing quote.
		throw error();
	}
}
