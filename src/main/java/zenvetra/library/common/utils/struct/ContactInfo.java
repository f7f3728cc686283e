/*
 * Holds a contact's name and phone as plain mutable fields; both are null until set.
 */
package zenvetra.library.common.utils.struct;

/**
 * 联系人: 姓名和电话
 */
public class ContactInfo {
	private String _name;
	private String _phone;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		_phone = phone;
	}

}
