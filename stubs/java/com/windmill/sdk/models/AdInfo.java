// Stand-in for the ToBid (WindMill) ad SDK's AdInfo, handed to the listener with each ad event.
package com.windmill.sdk.models;

public class AdInfo {
}
