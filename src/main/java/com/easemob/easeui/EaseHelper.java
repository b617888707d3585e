/*
 * A lazily created singleton that holds a contact map keyed by username. setContactList must run
 * before saveContact, because contactList starts as null.
 */
package com.easemob.easeui;

import com.easemob.easeui.domain.EaseUser;

import java.util.Map;

public class EaseHelper {
	
	private Map<String, EaseUser> contactList;
	private static EaseHelper instance = null;
	private EaseHelper(){}
	
	public synchronized static EaseHelper getInstance() {
		if(instance == null) {
			instance = new EaseHelper();
		}
		return instance;
	}
	
	public Map<String, EaseUser> getContactList() {
        return contactList;
    }

    /**
     * The map is stored as given, so later saveContact calls write into the caller's own map.
     */
    public void setContactList(Map<String, EaseUser> contactList) {
        this.contactList = contactList;
    }
    
    public void saveContact(EaseUser user) {
        // Saving a user whose username is already in the map replaces the earlier entry.
        contactList.put(user.getUsername(), user);
    }
}
