// Stand-in for DefaultWebClient (com.just.agentweb, not served here): only its OpenOtherPageWays choice.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
