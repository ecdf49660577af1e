// Stand-in for Umeng social's SocializeEntity (the Umeng social SDK is not served): what one social
// service shares, handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
    /** The descriptor the service was asked for with. */
    public final String descriptor;
    /** The text that is shared. */
    public String shareContent;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
