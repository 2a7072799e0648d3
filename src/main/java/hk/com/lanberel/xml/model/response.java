package hk.com.lanberel.xml.model;

/**
 * Reply to a cash transfer or a withdrawal: status 0 when the server took the request, and the
 * msgnum of the request it answers.
 */
public final class response extends XMLApiResponseMessage {
    public String status;
    public String msgnum;
}
