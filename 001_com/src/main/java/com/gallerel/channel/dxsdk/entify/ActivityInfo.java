/*
 * Plain data for one activity row bound by ActivityAdapter.
 */
package com.gallerel.channel.dxsdk.entify;

public class ActivityInfo {

    public String code;
    public String title;
    public String synopsis;
    public String coverImageUrl;
    public String activityUrl;
}
