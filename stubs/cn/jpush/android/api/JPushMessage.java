// Stand-in for JPush's JPushMessage (cn.jpush.android, whose client SDK no registry serves): an alias or tag operation's result.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    public int sequence, errorCode;
    public String alias;
    public Set<String> tags;

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "', tags=" + tags + "}";
    }
}
