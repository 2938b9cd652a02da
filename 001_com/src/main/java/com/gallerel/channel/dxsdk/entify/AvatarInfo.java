/*
 * Plain data for one avatar choice: an id and an image url.
 */
package com.gallerel.channel.dxsdk.entify;

public class AvatarInfo {
    public String id;
    public String url;
}
