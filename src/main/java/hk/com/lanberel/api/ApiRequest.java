package hk.com.lanberel.api;

/**
 * One request to the trading server: an XML document whose root element is the request type, with
 * the msgnum and each parameter as a child element.
 */
public final class ApiRequest {
    public final String type;
    public final String msgnum;
    private final String[] params;

    ApiRequest(String type, int msgnum, String... keysAndValues) {
        this.type = type;
        this.msgnum = String.valueOf(msgnum);
        this.params = keysAndValues;
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<").append(type).append("><msgnum>").append(msgnum).append("</msgnum>");
        for (int i = 0; i < params.length; i += 2) {
            String value = params[i + 1] == null ? "" : params[i + 1];
            xml.append('<').append(params[i]).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(params[i]).append('>');
        }
        return xml.append("</").append(type).append('>').toString();
    }
}
