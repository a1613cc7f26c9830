package unnamed;

import h.c.d.x.c_2;

/**
 * Fields start at 0 and null, and nothing here fills or checks them.
 */
public class ErrorDetails {
    @c_2("ec")
    public int errorCode;

    @c_2("em")
    public String errorMessage;
}
