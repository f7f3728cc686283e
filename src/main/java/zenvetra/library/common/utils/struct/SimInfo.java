/*
 * Holds a state number plus description and key strings, each read and written through a plain
 * getter and setter.
 */
package zenvetra.library.common.utils.struct;

public class SimInfo {
	/**
	 * Until the setters run, the state is 0 and both strings are null.
	 */
	private int _state;
	private String _description;
	private String _key;

	public int getState() {
		return _state;
	}

	public void setState(int _state) {
		this._state = _state;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String mDescription) {
		_description = mDescription;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String mKey) {
		this._key = mKey;
	}

}
