// Stand-in for the ad SDK's ProtocolVersion annotation: the protocol version a callback class speaks.
package com.lorradex.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProtocolVersion {
    int[] version();
}
