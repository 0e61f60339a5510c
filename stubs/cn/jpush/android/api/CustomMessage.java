// Stand-in for JPush's CustomMessage (cn.jpush.android, whose client SDK no registry serves): a custom push message.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId, title, message, contentType, extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
