/*
 * Receives the result of ContactsFetchDataTask: parsed contacts on success, an error message
 * otherwise.
 */
package com.sytatix.korna;

import java.util.List;

public interface ContactsFetchDataListener {
    void onFetchComplete(List<ContactsApplication> data);
    void onFetchFailure(String msg);
}
