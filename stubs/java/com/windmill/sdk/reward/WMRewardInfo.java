// Stand-in for the ToBid (WindMill) ad SDK's reward info, handed to the listener with the reward.
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
