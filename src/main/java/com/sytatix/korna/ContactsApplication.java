/*
 * Holds one contact entry: ContactsFetchDataTask fills its title, message, link and icon from a
 * JSON object, and the adapters read them back for display and clicks.
 */
package com.sytatix.korna;

public class ContactsApplication {
    private String contactsheader;
    private String contactssubheader;
    private String contactslink;
    private String contactsicon;

    public String getContactsHeader() {
        return contactsheader;
    }
    public void setContactsHeader(String contactsheader) {
        this.contactsheader = contactsheader;
    }

    public String getContactsSubheader() {
        return contactssubheader;
    }
    public void setContactsSubheader(String contactssubheader) {
        this.contactssubheader = contactssubheader;
    }

    public String getContactsLink() {
        return contactslink;
    }
    public void setContactsLink(String contactslink) {
        this.contactslink = contactslink;
    }

    /**
     * The icon is a name, not a URL; adapters build the image address from the icon path prefix,
     * this name and ".png".
     */
    public String getContactsIcon() {
        return contactsicon;
    }
    public void setContactsIcon(String contactsicon) {
        this.contactsicon = contactsicon;
    }
}
