// Stand-in for the HYKB common library's host settings: the host requests go to, and the one to fail over to.
package com.m3839.sdk.common.env;

public class EnvConfig {

    public String currentHost;
    public String alternateHost;

    public EnvConfig(String currentHost, String alternateHost) {
        this.currentHost = currentHost;
        this.alternateHost = alternateHost;
    }
}
