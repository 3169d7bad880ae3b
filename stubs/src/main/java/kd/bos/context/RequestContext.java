// Stand-in for the platform's request context: the current user and the client's context path.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private String clientFullContextPath = "http://127.0.0.1/ierp/";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
}
