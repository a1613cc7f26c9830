/*
 * Gson-mapped error payload pairing a numeric code ("ec") with a message ("em").
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ErrorDetails {
    @SerializedName("ec")
    public int errorCode;

    @SerializedName("em")
    public String errorMessage;
}
