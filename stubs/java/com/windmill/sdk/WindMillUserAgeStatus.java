// Stand-in for the ToBid (WindMill) ad SDK's age-restriction status.
package com.windmill.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusNO
}
