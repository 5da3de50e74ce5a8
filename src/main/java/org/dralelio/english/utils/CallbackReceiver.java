/*
 * Callbacks through which the JSON loader tasks deliver results, completion and error text.
 */
package org.dralelio.english.utils;

public interface CallbackReceiver {

    void processFinish();

    void receiveData(Object output);

    void errorMessage(String errorMsg);

}
