/*
 * Single-method callback that takes one value and may throw JSONException to its caller.
 */
package app.json;

import org.json.JSONException;

public interface JsonCallback<T> {
    void accept(T data) throws JSONException;
}
